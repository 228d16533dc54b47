// 替身（stand-in）：androidx.viewbinding.ViewBinding（不由仓库提供），databinding 类实现它。
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
