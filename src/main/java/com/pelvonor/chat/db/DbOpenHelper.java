/*
 * Keeps one process-wide SQLiteOpenHelper over the per-user database named by AppHelper, which
 * holds the search_history, upload_files and message_coin_log tables. The Android framework calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION.
 * getReadableDatabase also points SQLite's temp store at a private folder on its first call.
 * closeDB closes the connection and drops the shared instance, so the next getInstance builds a
 * fresh helper that reads the database name again.
 */
package com.pelvonor.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.common.log.Log;

import java.io.File;

public class DbOpenHelper extends SQLiteOpenHelper{

    /**
     * Raising this number makes the framework call onUpgrade with the old and new values, so each
     * new step needs a matching case in onUpgrade's switch.
     */
    private static final int DATABASE_VERSION = 3;

    private static DbOpenHelper instance;
    /**
     * Static, so the temp-directory setup runs once per process, even across helpers rebuilt after
     * closeDB.
     */
    private static boolean mainTmpDirSet = false;//临时目录

    private static final String SEARCH_HISTORY_TABLE_CREATE =
        "CREATE TABLE " + "search_history" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name" + " TEXT, "
                + "user_id" + " TEXT); ";

    private static final String UPLOAD_FILES_TABLE_CREATE =
        "CREATE TABLE " + "upload_files" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name" + " TEXT, "
                + "path" + " TEXT); ";

    private static final String MESSAGE_COIN_LOG_TABLE_CREATE =
        "CREATE TABLE " + "message_coin_log" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msg_uniqueId" + " TEXT, "
                + "user_id" + " TEXT, "
                + "coin_log" + " TEXT); ";

    private DbOpenHelper(Context context){
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * 获取单例对象
     * @param context 上下文
     * @return Instance of DbOpenHelper
     */
    public static DbOpenHelper getInstance(Context context){
        // The first caller's context is the one kept, and later contexts are ignored until closeDB
        // clears the instance.
        if (instance == null){
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        return AppHelper.getDatabaseName();
    }

    /**
     * 提供当前版本的对应 SQL 语句,建表
     * @param db 数据库句柄
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UPLOAD_FILES_TABLE_CREATE);
        db.execSQL(SEARCH_HISTORY_TABLE_CREATE);
        db.execSQL(MESSAGE_COIN_LOG_TABLE_CREATE);
    }

    /**
     * 数据库版本升级
     * @param sqLiteDatabase 数据库句柄
     * @param old_version 旧版本号
     * @param new_version 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old_version, int new_version) {
        // Runs one step per version crossed: an upgrade from 1 to 3 runs case 1 and then case 2,
        // while one from 2 to 3 runs only case 2. The upload_files table is made only by onCreate.
        for (int version = old_version; version < new_version; version++) {
            switch (version) {
                case 1:
                    sqLiteDatabase.execSQL(SEARCH_HISTORY_TABLE_CREATE);
                    break;
                case 2:
                    sqLiteDatabase.execSQL(MESSAGE_COIN_LOG_TABLE_CREATE);
                    break;
                default:
                    break;
            }
        }
    }

    private void upgradeDatabaseToVersion1(SQLiteDatabase db){
    }

    /***
     * 关闭数据库
     */
    public void closeDB(){
        if (instance!=null){
            try{
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Cleared even when closing throws, so the next getInstance always opens a new helper.
            instance=null;
        }

    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        // on first use, create the temp folder and point SQLite's temp store to it
        if (!mainTmpDirSet){
            File folder;
            try {
                folder = new File("/data/data/com.pelvonor.chat/databases/main");
                boolean isCreated = folder.mkdirs();
                Log.d("getReadableDatabase", "" + isCreated);
                super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '/data/data/com.pelvonor.chat/databases/main'");
            } catch(Exception e){
                e.printStackTrace();
            }
            // Set even when the setup above threw, so a failed setup is not retried on later
            // calls.
            mainTmpDirSet = true;
            return super.getReadableDatabase();
        } else {
            return super.getReadableDatabase();
        }

    }

}
