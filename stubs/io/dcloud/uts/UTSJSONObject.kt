// 替身（stand-in）：uni-app 运行时的 UTSJSONObject，以有序 Map 保存键值；
// 带类型字段的子类（如 DBInitOptionsJSONObject）就是普通对象。
package io.dcloud.uts

open class UTSJSONObject() : UTSObject() {
    private val map = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = map[key]

    operator fun set(key: String, value: Any?) {
        map[key] = value
    }

    fun getString(key: String): String? = map[key] as? String

    fun getNumber(key: String): Number? = map[key] as? Number

    @Suppress("UNCHECKED_CAST")
    fun getArray(key: String): UTSArray<Any?>? = map[key] as? UTSArray<Any?>

    fun keys(): Set<String> = map.keys

    override fun toString(): String = map.toString()
}

/** 以键值对构造 UTSJSONObject */
fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((k, v) in pairs) obj[k] = v
    return obj
}

/** for...in 遍历对象的键 */
fun resolveUTSKeyIterator(obj: UTSJSONObject): Iterable<String> = obj.keys().toList()
