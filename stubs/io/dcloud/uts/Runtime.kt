// 替身（stand-in）：uni-app 运行时 io.dcloud.uts 的全局函数与对象（typeof、Math、console、Map 及 JS 语义的扩展函数）。
package io.dcloud.uts

typealias string = String
typealias number = Number

/** JS 的 typeof */
fun `typeof`(value: Any?): String = when (value) {
    null -> "object"
    is String -> "string"
    is Number -> "number"
    is Boolean -> "boolean"
    is Function<*> -> "function"
    else -> "object"
}

object Math {
    /** 整数原样返回，浮点数向下取整（已是整数值时返回原值） */
    fun floor(x: Number): Number {
        if (x !is Double && x !is Float) return x
        val f = kotlin.math.floor(x.toDouble())
        return if (f == x.toDouble()) x else f
    }

    /** [0, 1) 之间的随机数 */
    fun random(): Number = kotlin.random.Random.nextDouble()
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** JS 的 Map */
class Map<K, V>() {
    private val map = LinkedHashMap<K, V>()

    /** 以 [键, 值] 数组的数组构造 */
    @Suppress("UNCHECKED_CAST")
    constructor(entries: UTSArray<UTSArray<*>>) : this() {
        for (entry in entries) map[entry[0] as K] = entry[1] as V
    }

    fun has(key: K): Boolean = map.containsKey(key)

    operator fun get(key: K): V? = map[key]

    operator fun set(key: K, value: V) {
        map[key] = value
    }

    /**
     * A key stored with a null value gives false here, while JS Map.delete returns true for any
     * key that is present.
     */
    fun delete(key: K): Boolean = map.remove(key) != null
}

/** JS 的 Set.has */
fun <T> Set<T>.has(element: T): Boolean = contains(element)

fun numberEquals(a: Number?, b: Number?): Boolean =
    if (a == null || b == null) a == b else a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** JS 的 toString(radix)：整数值按进制输出，其余原样 */
fun Any.toString(radix: Number): String {
    if (this !is Number) return toString()
    val d = toDouble()
    return if (this is Double || this is Float) {
        // A fractional value such as 2.5 with radix 2 gives "2.5" here, whereas JS gives "10.1".
        if (d == kotlin.math.floor(d) && !d.isInfinite()) java.lang.Long.toString(d.toLong(), radix.toInt()) else toString()
    } else java.lang.Long.toString(toLong(), radix.toInt())
}

fun String.toLowerCase(): String = lowercase()

fun String.toUpperCase(): String = uppercase()

/** JS 的 substring：下标截断到 [0, length]，起点大于终点时互换 */
fun String.substring(start: Number, end: Number = length): String {
    val a = start.toInt().coerceIn(0, length)
    val b = end.toInt().coerceIn(0, length)
    return if (a <= b) subSequence(a, b).toString() else subSequence(b, a).toString()
}
