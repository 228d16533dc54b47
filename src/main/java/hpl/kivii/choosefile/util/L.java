/*
 * Writes info and error logs under the tag "ChooseFile".
 */
package hpl.kivii.choosefile.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    private static final String TAG = "ChooseFile";

    public static void i(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
