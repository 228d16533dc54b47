// 替身（stand-in）：uni-app 运行时的 UTSAndroid。宿主以 setUniActivity 交入它的 Activity，
// 并以 dispatchActivityResult 把该 Activity 收到的结果转给 onAppActivityResult 的监听者。
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object UTSAndroid {
    private var activity: Activity? = null
    private val resultListeners = mutableListOf<(requestCode: Int, resultCode: Int, data: Intent?) -> Unit>()

    /** 宿主交入当前页面的 Activity */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    /** 宿主转交 Activity 的 onActivityResult */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in resultListeners.toList()) listener(requestCode, resultCode, data)
    }

    /**
     * 请求系统权限。授权与否由宿主 Activity 的权限检查决定（测试里即 Robolectric 的 grant/deny）：
     * 有任一权限获准时调 success(是否全部获准, 获准的权限)，全被拒绝时调 fail(是否不再询问, 被拒的权限)。
     */
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit
    ) {
        val granted = UTSArray<String>()
        val denied = UTSArray<String>()
        for (permission in requestPermission) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        // Only the current grants are checked and no prompt is shown, and doNotAskAgain is always
        // false, whereas the real runtime asks the user for the denied permissions.
        if (granted.isNotEmpty()) success(denied.isEmpty(), granted) else fail(false, denied)
    }

    private val ioDispatcher = Dispatcher()

    /** 任务分发器；代码只取 "io"（后台线程） */
    fun getDispatcher(name: String?): Dispatcher = ioDispatcher

    fun `typeof`(value: Any?): String = io.dcloud.uts.`typeof`(value)
}
