// 替身（stand-in）：uni-app 运行时 io.dcloud.uts 的 Date（JS 的 Date.now）。
package io.dcloud.uts

open class Date {
    companion object {
        /** 自 1970-01-01 UTC 起的毫秒数 */
        fun now(): Number = System.currentTimeMillis()
    }
}
