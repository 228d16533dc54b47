// 替身（stand-in）：uni-app 运行时的 UTSAndroid。宿主以 setUniActivity 交入它的 Activity。
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    private var activity: Activity? = null

    /** 宿主交入当前页面的 Activity */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    fun `typeof`(value: Any?): String = io.dcloud.uts.`typeof`(value)
}
