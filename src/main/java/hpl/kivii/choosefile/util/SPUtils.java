/*
 * Reads and writes ints and longs in the private "choose_file" preferences file.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String NAME = "choose_file";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0. The same holds for getLong.
        return sp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the value in memory at once and writes it to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
