/*
 * Gives read access to the prebuilt hashtag database through raw SQL queries that each return a
 * cursor. Callers call createDataBase first so the asset copy is on disk, then openDataBase to set
 * the database field that every query method reads. Each query builds a SELECT on table "hashtags"
 * plus the given number, runs it, and moves the cursor to its first row before returning it. The
 * caller owns each returned cursor, and close() shuts the connections through the helper.
 */
package ralnetia.kr.alltourmap.database;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import ralnetia.kr.alltourmap.util.StringUtils;

public class DataAdapter {
    public static DataAdapter instance = null;
    public CharArrayBuffer buffer = new CharArrayBuffer(1024);
    private final Context context;
    private HashtagsDbHelper helper;
    private SQLiteDatabase database;

    // Constructor
    public DataAdapter(Context context) {
        // The application context is kept, so the adapter and its helper hold no reference to a
        // short-lived activity.
        this.context = context.getApplicationContext();
        helper = new HashtagsDbHelper(this.context);
    }

    /**
     * Close the opened database.
     */
    public void close() {
        // HashtagsDbHelper.close closes both the directly opened connection and the helper-managed
        // one that the database field points to.
        helper.close();
    }

    /**
     * Copy the database file from the assets folder if it does not exist yet.
     * @return DataAdapter for this context
     */
    public DataAdapter createDataBase() {
        try {
            helper.createDatabase();
        } catch (IOException mIOException) {
            Log.e("DataAdapter", mIOException.toString() + "  UnableToCreateDatabase");
            // The failure is logged and rethrown as an unchecked Error, so callers need no
            // checked-exception handling for this step.
            throw new Error("UnableToCreateDatabase");
        }
        // Returning this lets setup chain, as in new
        // DataAdapter(ctx).createDataBase().openDataBase().
        return this;
    }

    /**
     * Count the number of rows containing the given parameters from the given region.
     *
     * @param _hashtagId The hashtag number, appended to the table name.
     * @param _column The column name of the table.
     * @param _condition The value the column must equal in the `WHERE ? = ?` clause.
     * @return A cursor positioned on the count row.
     */
    public Cursor countHashtags(int _hashtagId,
                                @NonNull StringBuffer _column, @NonNull StringBuffer _condition) {
        // Single quotes are doubled so the value can sit inside a SQL string literal; O'Neil
        // becomes 'O''Neil'. The column name is inserted as given.
        StringBuffer condition = StringUtils.replaceAll(_condition, "'", "''");
        try {
            // For id 3, column tag and condition a, the text is SELECT count(*) FROM hashtags3
            // WHERE tag = 'a'.
            StringBuffer sql = new StringBuffer(
                    "SELECT count(*)"
                            + " FROM hashtags" + _hashtagId +
                            " WHERE " + _column + " = '" + condition + "'"
            );
            Cursor cursor = database.rawQuery(sql.toString(), null);
            if (cursor != null) {
                // count(*) yields exactly one row, so after this move the caller can read the
                // count with getInt(0) at once.
                cursor.moveToNext();
            }
            return cursor;
        } catch (SQLException sqlEx) {
            Log.e("DataAdapter", "getTestData >>" + sqlEx.toString());
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw sqlEx;
        }
    }

    /**
     * A function that receives only one column and returns it as a `Cursor` of the given limit.
     *
     * @param _hashtagId The hashtag number, appended to the table name.
     * @param _column The column to return.
     * @param _condition The query to use as the `WHERE` clause.
     * @param _limit The limit of the return value.
     * @return A cursor of the query result.
     */
    public Cursor queryLimited(int _hashtagId,
                               @NonNull StringBuffer _column, @NonNull StringBuffer _condition,
                               int _limit) {
        try {
            // The condition is inserted whole and unescaped, so the caller writes the full WHERE
            // expression with its own quoting. For id 2, column name, condition x > 1 and limit 5,
            // the text is SELECT name FROM hashtags2 WHERE x > 1 limit 5.
            StringBuffer sql = new StringBuffer(
                    "SELECT " + _column +
                            " FROM hashtags" + _hashtagId +
                            " WHERE " + _condition +
                            " limit " + _limit
            );
            Cursor cursor = database.rawQuery(sql.toString(), null);
            if (cursor != null) {
                // With no matching rows, moveToNext returns false and the cursor sits after the
                // last row, so callers check getCount before reading.
                cursor.moveToNext();
            }
            return cursor;
        } catch (SQLException sqlEx) {
            Log.e("DataAdapter", "getTestData >>" + sqlEx.toString());
            throw sqlEx;
        }
    }

    /**
     * A function that receives only one column and returns it as a `Cursor`.
     * @param _hashtagId The hashtag number, appended to the table name.
     * @param _column The column to return.
     * @param _whereColumn The column compared in the `WHERE` clause.
     * @param _value The value the column must equal in the `WHERE ? = ?` clause.
     * @return A cursor of the query result.
     */
    public Cursor queryWhereEquals(int _hashtagId,
                                   @NonNull StringBuffer _column,
                                   @NonNull StringBuffer _whereColumn, @NonNull StringBuffer _value) {
        // The value is escaped the same way as in countHashtags. The column names go in unescaped.
        StringBuffer value = StringUtils.replaceAll(_value, "'", "''");
        try {
            StringBuffer sql = new StringBuffer(
                    "SELECT " + _column +
                            " FROM hashtags" + _hashtagId +
                            " WHERE " + _whereColumn + " = '" + value + "'"
            );
            Cursor cursor = database.rawQuery(sql.toString(), null);
            if (cursor != null) {
                cursor.moveToNext();
            }
            return cursor;
        } catch (SQLException sqlEx) {
            Log.e("DataAdapter", "getTestData >>" + sqlEx.toString());
            throw sqlEx;
        }
    }

    /**
     * Open a database for use.
     * @return DataAdapter for this context
     */
    public DataAdapter openDataBase() {
        try {
            // The file is first opened directly, which creates it if it is missing. The next line
            // closes that connection, and getReadableDatabase then opens the connection that the
            // queries use.
            helper.openDatabase();
            helper.close();
            database = helper.getReadableDatabase();
        } catch (SQLException sqlEx) {
            Log.e("DataAdapter", "open >>" + sqlEx.toString());
            throw sqlEx;
        }
        return this;
    }
}
