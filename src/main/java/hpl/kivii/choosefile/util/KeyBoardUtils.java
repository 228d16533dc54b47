/*
 * Hides the soft keyboard, either for a given field or for whatever has focus in an activity.
 */
package hpl.kivii.choosefile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    /**
     * 关闭输入框的软键盘
     */
    public static void closeKeyboard(EditText editText) {
        hide(editText);
    }

    /**
     * 关闭Activity当前焦点的软键盘
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead.
        hide(view != null ? view : activity.getWindow().getDecorView());
    }

    private static void hide(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
