// 替身（stand-in）：uni-app 运行时（Weex）的 WXSDKInstance，宿主以它的 Activity 构造。
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
