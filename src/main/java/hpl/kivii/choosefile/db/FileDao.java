/*
 * Stores file metadata in the SQLite table file_bean, reached through FileDbHelper, and reads it
 * back. Each method opens its own database handle and closes it before returning, so no connection
 * is shared between calls. insertAll writes rows with replace, so a row that conflicts with a
 * unique constraint is overwritten instead of failing. load builds a filtered, sorted and paged
 * query and maps its rows into FileBean objects, while loadAllPath returns only the path column.
 */
package hpl.kivii.choosefile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.util.FileTypeUtils;
import hpl.kivii.choosefile.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDao {

    private final FileDbHelper fileDbHelper;
    private static final int MAX_INSERT_SIZE_ONES = 20 * 24;

    public FileDao(Context context) {
        fileDbHelper = new FileDbHelper(context);
    }

    public void clear() {
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        db.delete("file_bean", "path <> ?", new String[]{""});
        db.close();
    }

    public void delete(String path) {
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        db.delete("file_bean", "path = ?", new String[]{path});
        db.close();
    }

    public void insertAll(List<File> files) {
        // A null or empty list returns before any database handle is opened.
        if (files == null || files.isEmpty()) {
            return;
        }
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        L.i("insert start " + files.size());
        // A single ContentValues is reused for every file; each pass puts the same six keys, so no
        // value carries over from the previous row.
        ContentValues values = new ContentValues();
        for (File file : files) {
            String fileName = file.getName();
            values.put("path", file.getAbsolutePath());
            values.put("name", fileName);
            values.put("extension", FileTypeUtils.getExtension(fileName));
            values.put("lastModified", file.lastModified());
            values.put("size", file.length());
            values.put("type", FileTypeUtils.getFileType(fileName).type);
            // With no explicit transaction, each replace call commits on its own, so a failure
            // partway through leaves the earlier rows stored.
            db.replace("file_bean", null, values);
        }
        L.i("insert complete");
        db.close();
    }

    public int count() {
        SQLiteDatabase db = fileDbHelper.getReadableDatabase();
        // The count aggregate yields exactly one row, holding the number of rows in the table.
        Cursor cursor = db.query("file_bean", new String[]{"count(1) as count"},
                null, null, null, null, null);
        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;
    }

    //加载文件
    public ArrayList<FileBean> load(int type, int sort,
                                    String key, String[] extension,
                                    int limit, int offset) {

        SQLiteDatabase db = fileDbHelper.getReadableDatabase();

        ArrayList<String> paramArr = new ArrayList<>();
        // The type condition is always present, so each optional clause below can simply begin
        // with " and ".
        StringBuilder where = new StringBuilder("type = ?");
        paramArr.add(String.valueOf(type));
        if (!TextUtils.isEmpty(key)) {
            where.append(" and name like ?");
            // The key is wrapped in % signs so it matches anywhere in the name; any % or _ inside
            // key also act as LIKE wildcards.
            paramArr.add("%" + key + "%");
        }
        // The extension tests are joined with or inside parentheses so they don't mix with the and
        // clauses; for example {"PDF","doc"} adds "(extension = ? or extension = ?)" with the
        // parameters "pdf" and "doc".
        if (extension != null && extension.length > 0) {
            where.append(" and (");
            for (int i = 0; i < extension.length; i++) {
                if (i > 0) {
                    where.append(" or ");
                }
                where.append("extension = ?");
                paramArr.add(extension[i].toLowerCase());
            }
            where.append(")");
        }

        String orderBy;
        // Sort codes 0 to 5 select the column and direction; any other value leaves orderBy empty,
        // which adds no ORDER BY, so row order is unspecified.
        switch (sort) {
            case 0://时间倒序
                orderBy = "lastModified desc";
                break;
            case 1://时间正序
                orderBy = "lastModified asc";
                break;
            case 2://名称倒序
                orderBy = "name desc";
                break;
            case 3://名称正序
                orderBy = "name asc";
                break;
            case 4://大小倒序
                orderBy = "size desc";
                break;
            case 5://大小正序
                orderBy = "size asc";
                break;
            default:
                orderBy = "";
                break;
        }
        String[] params = new String[paramArr.size()];
        paramArr.toArray(params);

        // The limit string uses SQLite's "offset,count" form: offset 40 and limit 20 give "40,20",
        // which skips 40 rows and returns rows 41 to 60.
        Cursor cursor = db.query("file_bean",
                new String[]{"path", "name", "extension", "lastModified", "size", "type"},
                where.toString(), params, null, null,
                orderBy, offset + "," + limit);

        ArrayList<FileBean> list = new ArrayList<>(cursor.getCount());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                // The column indexes 0 to 5 follow the order of the projection array above.
                fileBean.setPath(cursor.getString(0));
                fileBean.setName(cursor.getString(1));
                fileBean.setExtension(cursor.getString(2));
                fileBean.setLastModified(cursor.getLong(3));
                fileBean.setSize(cursor.getLong(4));
                fileBean.setType(cursor.getInt(5));
                list.add(fileBean);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<String> loadAllPath() {
        SQLiteDatabase db = fileDbHelper.getReadableDatabase();
        Cursor cursor = db.query("file_bean", new String[]{"path"},
                null, null, null, null, null, null);
        ArrayList<String> list = new ArrayList<>(cursor.getCount());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        cursor.close();
        db.close();
        return list;
    }
}
