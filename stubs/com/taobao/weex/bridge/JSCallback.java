// 替身（stand-in）：uni-app 运行时（Weex）的 JSCallback，把结果交回页面。
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
