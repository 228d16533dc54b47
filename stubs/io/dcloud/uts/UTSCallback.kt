// 替身（stand-in）：uni-app 运行时的 UTSCallback，页面传入的 JS 回调；宿主以函数体构造它。
package io.dcloud.uts

open class UTSCallback(private val body: (args: Array<out Any?>) -> Any? = { null }) {
    /** 插件缓存的对应 Kotlin 函数 */
    var fnJS: Any? = null

    operator fun invoke(vararg args: Any?): Any? = body(args)
}
