// 替身（stand-in）：uni-app 运行时的原生组件基类 UTSComponent。宿主以页面的 Context 创建组件、
// 取用组件创建的视图，并监听组件以 fireEvent 派发给页面的事件。
package io.dcloud.uts.component

import android.content.Context
import android.view.View

abstract class UTSComponent<T : View>(val context: Context) {
    private val listeners = mutableListOf<(event: String, detail: Any?) -> Unit>()

    /** 组件的视图：宿主第一次取用时由 createView 创建 */
    val view: T by lazy { createView() }

    /** 组件创建它的视图 */
    abstract fun createView(): T

    /** 宿主（页面）监听组件的事件 */
    fun addEventListener(listener: (event: String, detail: Any?) -> Unit) {
        listeners.add(listener)
    }

    /** 组件向页面派发事件 */
    fun fireEvent(event: String, detail: Any?) {
        for (listener in listeners.toList()) listener(event, detail)
    }
}
