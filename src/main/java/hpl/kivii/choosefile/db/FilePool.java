/*
 * Fills the file database from two sources: a full scan of storage paths, and a MediaStore query
 * for the largest files. loadAllFiles scans every path that SDCardUtils returns. It writes the
 * results only when the file count or total byte length differs from the totals saved in
 * preferences. loadByContentResolver writes its results every time. Both hand their lists to
 * FileDao.insertAll, so files found by both end up in the same table.
 */
package hpl.kivii.choosefile.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import hpl.kivii.choosefile.util.FileScanUtils;
import hpl.kivii.choosefile.util.L;
import hpl.kivii.choosefile.util.SDCardUtils;
import hpl.kivii.choosefile.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePool {

    private static final String KEY_SIZE = "total_file_size";
    private static final String KEY_LENGTH = "total_file_length";
    private final Context context;
    private final FileDao fileDao;
    /**
     * Caps the number of rows the MediaStore query returns.
     */
    private static final int QUERY_FIRST_LIMIT = 2000;

    public FilePool(Context context) {
        this.context = context;
        fileDao = new FileDao(context);
    }

    public void loadAllFiles() {
        long start = System.currentTimeMillis();
        List<File> files = FileScanUtils
                .scanFile(SDCardUtils.getPaths(context));
        L.i("loadAllFiles: size=" + files.size() + ", time=" + (System.currentTimeMillis() - start));
        // checkFileChange stores the new totals itself, before insertAll runs.
        if (checkFileChange(context, files)) {
            fileDao.insertAll(files);
        }
    }

    //通过媒体库查询最大的一批文件(数量有限制)
    public void loadByContentResolver() {
        long start = System.currentTimeMillis();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
        // The two arguments fill the placeholders in order: size must exceed 0, and the MIME type
        // must differ from application/octet-stream.
        String[] selectionArgs = new String[]{
                "0", "application/octet-stream"
        };

        Cursor cursor;
        // From Android 11 (API R) on, the selection, sort and limit go in a query Bundle; earlier
        // versions append the limit to the sort-order string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    MediaStore.Files.FileColumns.SIZE + " > ? and "
                            + MediaStore.Files.FileColumns.MIME_TYPE + " <> ?");
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.SIZE + " desc");
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, QUERY_FIRST_LIMIT);
            cursor = context.getContentResolver().query(uri, projection, queryArgs, null);
        } else {
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.Files.FileColumns.SIZE + " > ? and "
                            + MediaStore.Files.FileColumns.MIME_TYPE + " <> ?",
                    selectionArgs,
                    MediaStore.Files.FileColumns.SIZE + " desc limit " + QUERY_FIRST_LIMIT);
        }
        // A null cursor means the query gave no result, and nothing is inserted.
        if (cursor != null) {
            List<File> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                File file = new File(path);
                // A media index row can name a file that no longer exists or is not a regular
                // file, so only existing, non-empty, non-hidden regular files are kept.
                if (file.exists() && file.isFile() && file.length() > 0 && !file.isHidden()) {
                    list.add(file);
                }
            }
            cursor.close();
            L.i("loadByContentResolver: size=" + list.size() + ", time=" + (System.currentTimeMillis() - start));
            fileDao.insertAll(list);
        }
    }

    /**
     * Compares only the file count and the sum of lengths, so replacing a 100-byte file with
     * another 100-byte file counts as unchanged. A null or empty list returns false and saves
     * nothing.
     */
    private boolean checkFileChange(Context context, List<File> files) {
        boolean isChanged = false;
        if (files != null && !files.isEmpty()) {
            int size = files.size();
            long length = 0;
            for (File file : files) {
                length += file.length();
            }
            int oldSize = SPUtils.getInt(context, KEY_SIZE);
            long oldLength = SPUtils.getLong(context, KEY_LENGTH);
            if (size != oldSize || length != oldLength) {
                isChanged = true;
            }
            if (isChanged) {
                //save cache
                SPUtils.putInt(context, KEY_SIZE, size);
                SPUtils.putLong(context, KEY_LENGTH, length);
            }
        }
        return isChanged;
    }
}
