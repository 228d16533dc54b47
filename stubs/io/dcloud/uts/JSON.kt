// 替身（stand-in）：uni-app 运行时的 JSON.parseObject，以 Android 的 org.json 解析成 UTSJSONObject。
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    /** 解析 JSON 对象文本；不是合法的 JSON 对象时返回 null */
    fun parseObject(text: String): UTSJSONObject? {
        return try {
            val value = JSONTokener(text).nextValue()
            if (value is JSONObject) toUTS(value) as UTSJSONObject else null
        } catch (_: JSONException) {
            null
        }
    }

    private fun toUTS(value: Any?): Any? = when (value) {
        is JSONObject -> {
            val obj = UTSJSONObject()
            for (key in value.keys()) obj[key] = toUTS(value.get(key))
            obj
        }
        is JSONArray -> {
            val arr = UTSArray<Any?>()
            for (i in 0 until value.length()) arr.add(toUTS(value.get(i)))
            arr
        }
        JSONObject.NULL -> null
        else -> value
    }
}
