package ralnetia.kr.alltourmap.database2;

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

/**
 * SQLiteOpenHelper를 상속받는 DB관리 클래스.
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    //. 변수들.
    private static String logTag = "TuristrouteDBHelper";
    private static String databasePath = "";
    /**
     * Must match the asset file name. An existing file with this name is never overwritten, only
     * copied when missing.
     */
    private static String databaseName = "touristroute_V4_0.db";
    private SQLiteDatabase sqliteDatabase;
    private final Context myContext;

    public DatabaseHelper(Context context) {
        //. 데이터베이스 경로.
        super(context.getApplicationContext(), databaseName, null, 1);
        myContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 17)
            databasePath =
                    myContext.getApplicationInfo().dataDir + "/databases/";
        else
            databasePath =
                    "/data/data/" + myContext.getPackageName() + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /*
    SQLite DB를 assets에서 복사.
    @throws IOException : 복사 실패 예외.
     */
    private void copyDatabaseFromAssets() throws IOException {
        //. 응용 프로그램에서 기본 데이터베이스 경로에 접근.
        String outFileName = databasePath + databaseName;
        //. assets 폴더에 있는 데이터 베이스 파일 접근할 파일 입력 스트림.
        //. 기본 입력 스트림과 출력 스트림을 바이트와 바이트로 연결.
        // Both streams are closed when the copy ends, also when it fails.
        try (InputStream inputStream = myContext.getAssets().open(databaseName);
             OutputStream outputStream = new FileOutputStream(outFileName)) {
            // Copies in 1 KB chunks. read returns -1 at the end, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer))>0){
                outputStream.write(buffer, 0, length);
            }
            //. 스트림을 비운다.
            outputStream.flush();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //. 기본 데이터베이스 경로에 데이터베이스 파일이 있는지 확인.
    private boolean checkDatabaseExists() {
        File dbFile = new File(databasePath + databaseName);
        return dbFile.exists();
    }

    //. 응용 프로그램의 디폴트 시스템 경로에 데이터베이스가 없는 경우에만
    //	assets 폴더의 데이터베이스를 복사한다.
    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabaseExists();
        if (!dbExist) {
            //. 응용 프로그램으로 데이터베이스 디렉토리를 빈 db를 만들 수 있는 context를
            //	통해서 이 메서드를 호출.
            this.getReadableDatabase();
            this.close();

            try {
                copyDatabaseFromAssets();
                Log.d(logTag, "createDatabase database created");
            } catch (IOException D) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    //. DB를 여는 함수.
    public boolean openDatabase() {
        sqliteDatabase = SQLiteDatabase.openDatabase(
                databasePath + databaseName
                , null, SQLiteDatabase.CREATE_IF_NECESSARY);
        // openDatabase throws on failure rather than returning null, so this is true whenever it
        // returns.
        return sqliteDatabase != null ? true : false;
    }

    //. DB를 닫는 함수.
    @Override
    public synchronized void close() {
        // Closes the handle from openDatabase as well as the one held by the superclass.
        if (sqliteDatabase != null) {
            sqliteDatabase.close();
        }
        super.close();
    }
}
