// 替身（stand-in）：uni-app 运行时 io.dcloud.uts 的 String 扩展（JS 的 includes、split、lastIndexOf）。
package io.dcloud.uts

/** JS 的 includes */
fun String.includes(searchString: String): Boolean = contains(searchString)

/** JS 的 split：按分隔串切成 UTSArray，空分隔串切成单个字符 */
fun String.split(separator: String): UTSArray<String> {
    val out = UTSArray<String>()
    if (separator.isEmpty()) {
        for (c in this) out.add(c.toString())
    } else {
        out.addAll(this.split(separator, ignoreCase = false, limit = 0))
    }
    return out
}

/** JS 的 lastIndexOf(searchString, position)：从 position 起向前查找 */
fun String.lastIndexOf(searchString: String, position: Number): Number =
    lastIndexOf(searchString, position.toInt().coerceIn(0, length), ignoreCase = false)
