// 替身（stand-in）：uni-app 运行时 io.dcloud.uts 的 Number 算术扩展（JS 语义：整数相算得整数，有小数时按 Double 算）。
package io.dcloud.uts

private fun isIntegral(n: Number): Boolean = n is Int || n is Long || n is Short || n is Byte

private fun integralResult(v: Long): Number = if (v >= Int.MIN_VALUE && v <= Int.MAX_VALUE) v.toInt() else v

operator fun Number.plus(other: Number): Number =
    if (isIntegral(this) && isIntegral(other)) integralResult(toLong() + other.toLong()) else toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number =
    if (isIntegral(this) && isIntegral(other)) integralResult(toLong() - other.toLong()) else toDouble() - other.toDouble()

operator fun Number.times(other: Number): Number =
    if (isIntegral(this) && isIntegral(other)) integralResult(toLong() * other.toLong()) else toDouble() * other.toDouble()
