/*
 * Ships the database as an app asset and copies it into the app's databases directory the first
 * time it is needed. The constructor works out that directory into a static path. createDatabase
 * checks whether the file exists; if not, it lets the open-helper create an empty file, closes it,
 * and overwrites it with the asset bytes. onCreate and onUpgrade do nothing, because all content
 * comes from the asset. openDatabase and close also manage a second connection that is opened
 * directly on the file.
 */
package ralnetia.kr.alltourmap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HashtagsDbHelper extends SQLiteOpenHelper
{
    private static String logTag = "HashtagsDBHelper";
    /**
     * The path is static, so every new helper rewrites it. The path-building methods depend on a
     * constructor having run first.
     */
    private static String databasePath = "";
    private static String databaseName = "hashtags_V3_0.db";
    private final Context context;
    private SQLiteDatabase database;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param _context The context to get/keep a reference for.
     */
    public HashtagsDbHelper(Context _context) {
        super(_context.getApplicationContext(), databaseName, null, 1);
        this.context = _context.getApplicationContext();
        // From API 17 the directory comes from the app's dataDir; older builds build it from the
        // package name. Both give a path of the form <data dir>/databases/, and the file name is
        // appended to it.
        databasePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                this.context.getApplicationInfo().dataDir + "/databases/" :
                "/data/data/" + this.context.getPackageName() + "/databases/";
    }

    /**
     * Copy the database from assets.
     * @throws IOException If an I/O error occurs while copying data.
     */
    private void copyFromAssets() throws IOException {
        String outFileName = databasePath + databaseName;
        // Both streams are closed when the copy ends, also when it fails.
        try (InputStream mInput = context.getAssets().open(databaseName);
             OutputStream mOutput = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            // The copy works in 1024-byte chunks and stops when read returns -1 at the end of the
            // asset.
            while ((length = mInput.read(buffer)) > 0) {
                mOutput.write(buffer, 0, length);
            }
            mOutput.flush();
        }
    }

    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     * @return `true` if it exists, false otherwise.
     */
    private boolean databaseExists() {
        File dbFile = new File(databasePath + databaseName);
        return dbFile.exists();
    }

    /**
     * Create a empty database on the system and rewrites it with your own database.
     */
    public void createDatabase() throws IOException {
        boolean dbExist = databaseExists();
        if(!dbExist) {
            // Opening through the helper creates the databases directory and an empty file.
            // Closing it then frees the file so the FileOutputStream can overwrite it with the
            // asset.
            this.getReadableDatabase();
            this.close();
            try {
                copyFromAssets();
                Log.e(logTag, "createDatabase database created");
            } catch (IOException mIOException) {
                // A copy failure becomes an Error, so the IOException this method declares is not
                // thrown from the copy.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Open the database using '`SQLiteDatabase.CREATE_IF_NECESSARY`'.
     * @return `true` if the database was opened, `false` otherwise.
     */
    public boolean openDatabase() {
        // With only CREATE_IF_NECESSARY set, the file opens read-write and an empty one is made if
        // the copy has not happened. The connection is kept in the database field until close().
        database = SQLiteDatabase.openDatabase(
                databasePath + databaseName,
                null,
                SQLiteDatabase.CREATE_IF_NECESSARY
        );
        return database != null;
    }

    @Override
    public synchronized void close() {
        // The directly opened connection is released first; super.close() then closes the
        // helper-managed one.
        if(database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Does nothing.
     * @param _db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase _db) {}
    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {}
}
