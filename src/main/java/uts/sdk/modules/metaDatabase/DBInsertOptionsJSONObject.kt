/*
 * Callback-style insert options held in a UTSJSONObject, where the three lateinit data members
 * must be set before they are read, and success, fail and complete are UTSCallback values that
 * stay null unless assigned.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBInsertOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("tableName")
    lateinit var tableName: String

    @JsName("data")
    lateinit var data: UTSJSONObject

    @JsName("success")
    var success: UTSCallback? = null

    @JsName("fail")
    var fail: UTSCallback? = null

    @JsName("complete")
    var complete: UTSCallback? = null
}
