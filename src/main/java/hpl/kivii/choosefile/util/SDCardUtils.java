/*
 * Collects storage root paths: the primary external storage directory plus whatever
 * StorageManager's getVolumePaths returns when reflection can reach it. The HashSet drops
 * duplicates, and the returned array has no defined order.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SDCardUtils {
    /**
     * 获取所有SDCard的路径数组
     */
    public static String[] getPaths(Context context) {
        Set<String> set = new HashSet<>();
        set.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // If the method is absent or the call fails, the exception is swallowed and only the
            // primary path is returned.
            Method m = sm.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) m.invoke(sm);
            if (paths != null) {
                set.addAll(Arrays.asList(paths));
            }
        } catch (Exception e) {
        }
        return set.toArray(new String[0]);
    }
}
