// 替身（stand-in）：uni-app 运行时的 UTSAndroid。宿主以 setUniActivity 交入它的 Activity，
// 并以 dispatchActivityResult 把该 Activity 收到的结果转给 onAppActivityResult 的监听者。
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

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

    fun `typeof`(value: Any?): String = io.dcloud.uts.`typeof`(value)
}
