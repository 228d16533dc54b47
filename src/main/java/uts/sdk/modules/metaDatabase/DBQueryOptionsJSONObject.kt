/*
 * Query options with callbacks held in a UTSJSONObject that is created empty, where databaseName
 * and sql throw if read before assignment, and the three UTSCallback members default to null.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBQueryOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("sql")
    lateinit var sql: String

    @JsName("success")
    var success: UTSCallback? = null

    @JsName("fail")
    var fail: UTSCallback? = null

    @JsName("complete")
    var complete: UTSCallback? = null
}
