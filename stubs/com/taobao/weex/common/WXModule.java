// 替身（stand-in）：uni-app 运行时（Weex）的模块基类；宿主设置 mWXSDKInstance，并把 Activity 的结果转给 onActivityResult。
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
