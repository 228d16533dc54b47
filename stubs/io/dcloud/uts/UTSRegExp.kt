// 替身（stand-in）：uni-app 运行时的 UTSRegExp，JS 正则（标志 i、g）以 kotlin.text.Regex 实现。
package io.dcloud.uts

class UTSRegExp(pattern: String, flags: String) {
    internal val global = flags.contains("g")
    internal val regex = if (flags.contains("i")) Regex(pattern, RegexOption.IGNORE_CASE) else Regex(pattern)

    fun test(str: String): Boolean = regex.containsMatchIn(str)
}

/** JS 的 String.replace(RegExp, String)：带 g 时替换全部，否则替换第一处 */
fun String.replace(regexp: UTSRegExp, replacement: String): String =
    if (regexp.global) regexp.regex.replace(this, replacement) else regexp.regex.replaceFirst(this, replacement)
