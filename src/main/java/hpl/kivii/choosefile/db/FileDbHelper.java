/*
 * Creates the choose_file.db schema: one file_bean table keyed by an autoincrement id, with path
 * unique and not null.
 */
package hpl.kivii.choosefile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 文件数据库，file_bean表以path唯一
 */
public class FileDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "choose_file.db";
    /**
     * When this number rises, onUpgrade runs on existing databases.
     */
    private static final int DB_VERSION = 1;

    public FileDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists file_bean ("
                + "id integer primary key autoincrement, "
                + "path text not null unique, "
                + "name text, "
                + "extension text, "
                + "lastModified integer, "
                + "size integer, "
                + "type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and all its rows, then rebuilds it empty.
        db.execSQL("drop table if exists file_bean");
        onCreate(db);
    }
}
