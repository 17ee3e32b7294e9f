/*
 * Copies a bundled SQLite file into place through DatabaseHelper, opens it for reading, and runs
 * equality lookups on the tables mytablelink, mytable and ontology. Callers run createDatabase and
 * then open before any query, since only open assigns the database handle the query methods use.
 * Each query doubles single quotes in its values, builds the SQL text, and returns a Cursor
 * already stepped once.
 */
package ralnetia.kr.alltourmap.database2;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

import ralnetia.kr.alltourmap.util.StringUtils;

/**
 * DatabaseHelper 클래스를 사용해서 조작.
 */

public class DataAdapter2 {
    private final Context context;
    private DatabaseHelper helper;
    public  static    DataAdapter2 instance;
    private SQLiteDatabase database;
    public  CharArrayBuffer buffer = new CharArrayBuffer(1024);

    /**
     * Only builds the helper; no file is copied or opened until createDatabase and open are
     * called.
     */
    public DataAdapter2(Context context) {
        this.context = context.getApplicationContext();
        helper = new DatabaseHelper(this.context);
    }

    /**
     * Closing the helper also closes the handle it gave out in open, so queries must not run after
     * this.
     */
    public void close() {
        this.helper.close();
    }

    /**
     * Copying is skipped when the file already exists; an IOException from the helper is logged
     * and rethrown as an Error, which handlers catching Exception do not stop.
     */
    public DataAdapter2 createDatabase() throws SQLException {
        try {
            this.helper.createDatabase();
        } catch (IOException e) {
            String logTag = "DataAdapter";
            Log.e(logTag, e.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public Cursor queryLinkTable(StringBuffer key, StringBuffer idx, StringBuffer value) {
        String logTag = "DataAdapter";
        // SQLite 에서도 문자열 escape를 '를 이용하여 하지만
        // 값자체에 '가 포함되어있는 경우 ''로 escape 해주어야 한다.
        value = StringUtils.replaceAll(value,"'","''");
        Cursor cursor = null;
        try {
            // Example: idx Pin_Name and value 122' give WHERE Pin_Name = '122''', which SQLite
            // reads as the literal 122'.
            StringBuffer query = new StringBuffer(
                    "SELECT " + key + " FROM mytablelink WHERE " + idx + " = '" + value + "'");
            cursor = database.rawQuery(query.toString(), null);
            // On a fresh cursor moveToNext lands on the first row; with no match it returns false
            // and the cursor sits past the end, so callers check before reading.
            if (cursor != null)
                cursor.moveToNext();
        } catch (SQLException e) {
            Log.e(logTag, "getTestData >>" + e.toString());
            throw e;
        }
        return cursor;
    }

    public Cursor countMatches(StringBuffer key, StringBuffer value) {
        String logTag = "DataAdapter";
        // SQLite 에서도 문자열 escape를 '를 이용하여 하지만
        // 값자체에 '가 포함되어있는 경우 ''로 escape 해주어야 한다.
        value = StringUtils.replaceAll(value,"'","''");
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row, so after the step below column 0 holds the count, 0
            // when nothing matches.
            StringBuffer query = new StringBuffer(
                    "SELECT count(*) FROM mytable WHERE " + key + " = '" + value + "'");
            cursor = database.rawQuery(query.toString(), null);
            if (cursor != null)
                cursor.moveToNext();
        } catch (SQLException e) {
            Log.e(logTag, "getTestData >>" + e.toString());
            throw e;
        }
        return cursor;
    }

    public Cursor queryTable(StringBuffer key, StringBuffer idx, StringBuffer value) {
        String logTag = "DataAdapter";
        // SQLite 에서도 문자열 escape를 '를 이용하여 하지만
        // 값자체에 '가 포함되어있는 경우 ''로 escape 해주어야 한다.
        value = StringUtils.replaceAll(value,"'","''");
        Cursor cursor = null;
        try {
            StringBuffer query = new StringBuffer(
                    "SELECT " + key + " FROM mytable WHERE " + idx + " = '" + value + "'");
            cursor = database.rawQuery(query.toString(), null);
            if (cursor != null)
                cursor.moveToNext();
        } catch (SQLException e) {
            Log.e(logTag, "getTestData >>" + e.toString());
            throw e;
        }
        return cursor;
    }

    public Cursor queryOntology(StringBuffer key, StringBuffer... constraints) {
        // constraints are column, value pairs; an odd count returns null, and at least one pair is
        // needed because the first pair is read without a length check.
        if (constraints.length % 2 != 0) {
            return null;
        }
        String logTag = "DataAdapter";
        //. SQLite 에서도 문자열 escape를 "'"를 이용하여 하지만,
        // 값자체에 "'"가 포함되어있는 경우(특히Pin_Name과 Key 비교 : 뭔이름 122')
        // "'"를 "''"로 escape 해주어야 한다.
        StringBuffer[] escaped = new StringBuffer[constraints.length];
        for (int i = 0; i < constraints.length; i++) {
            escaped[i] = StringUtils.replaceAll(constraints[i],"'","''");
        }
        Cursor cursor = null;
        try {
            StringBuffer query = new StringBuffer(
                    "SELECT " + key + " FROM ontology WHERE "
                            + escaped[0] + " = '" + escaped[1] + "'");
            // Example: Pin_Name, a, Key, b give WHERE Pin_Name = 'a' AND Key = 'b'; each later
            // pair adds one AND clause.
            for (int i = 2; i < escaped.length; i += 2) {
                query.append(
                        " AND "
                                + escaped[i] + " = '" + escaped[i + 1] + "'");
            }
            cursor = database.rawQuery(query.toString(), null);
            if (cursor != null)
                cursor.moveToNext();
        } catch (SQLException e) {
            Log.e(logTag, "getTestData >>" + e.toString());
            throw e;
        }
        return cursor;
    }

    public DataAdapter2 open() throws SQLException {
        try {
            // openDatabase opens the file directly, creating it if absent, then close shuts that
            // handle and any the helper holds; the handle kept for queries comes from
            // getReadableDatabase afterward.
            this.helper.openDatabase();
            this.helper.close();
            database = this.helper.getReadableDatabase();
        } catch (SQLException e) {
            String logTag = "DataAdapter";
            Log.e(logTag, "open >>" + e.toString());
            throw e;
        }
        return this;
    }
}
