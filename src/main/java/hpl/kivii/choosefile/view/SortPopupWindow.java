/*
 * Drop-down popup of six radio buttons for choosing a sort order. The listener maps the checked
 * button to its index, 0 to 5, and stores it in type for getType. It then dismisses the popup and
 * passes the index to the callback, if one was given. Because the popup is focusable and
 * outside-touchable, it also closes when the user taps outside it.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import hpl.kivii.choosefile.databinding.PopSortSelectBinding;

/**
 * 排序方式选择：rb1..rb6 依次对应 FileDao.load 的六种排序
 */
public class SortPopupWindow extends PopupWindow {

    private final PopSortSelectBinding binding;
    private int type;

    public SortPopupWindow(Context context, Callback callback) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        binding = PopSortSelectBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View[] buttons = {binding.rb1, binding.rb2, binding.rb3, binding.rb4, binding.rb5, binding.rb6};
        // This is set before the listener exists, so no onSort fires for the starting choice,
        // which matches type's default of 0.
        binding.rb1.setChecked(true);
        binding.rgSort.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < buttons.length; i++) {
                // Choosing the index already in type does nothing; checking rb3 while type is 0
                // sets type to 2.
                if (buttons[i].getId() == checkedId && type != i) {
                    type = i;
                    dismiss();
                    if (callback != null) {
                        callback.onSort(type);
                    }
                    break;
                }
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public int getType() {
        return type;
    }

    public interface Callback {
        void onSort(int type);
    }
}
