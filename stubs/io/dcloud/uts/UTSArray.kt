// 替身（stand-in）：uni-app 运行时的 UTSArray，以 ArrayList 承载，提供代码用到的 JS 数组方法。
package io.dcloud.uts

open class UTSArray<E>() : ArrayList<E>() {
    val length: Int get() = size

    fun push(vararg items: E): Int {
        addAll(items)
        return size
    }

    fun includes(item: Any?): Boolean = (this as List<Any?>).contains(item)

    fun join(separator: String = ","): String = joinToString(separator) { it?.toString() ?: "" }

    fun filter(predicate: (E) -> Boolean): UTSArray<E> {
        val out = UTSArray<E>()
        for (e in this) if (predicate(e)) out.add(e)
        return out
    }

    fun <R> map(transform: (E) -> R): UTSArray<R> {
        val out = UTSArray<R>()
        for (e in this) out.add(transform(e))
        return out
    }

    fun every(predicate: (E) -> Boolean): Boolean = all(predicate)

    companion object {
        fun isArray(value: Any?): Boolean = value is UTSArray<*>
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val arr = UTSArray<T>()
    arr.addAll(items)
    return arr
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = _uA(*items)
