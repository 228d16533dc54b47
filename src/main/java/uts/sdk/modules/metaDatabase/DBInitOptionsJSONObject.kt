/*
 * Options for setting up a table, built empty as a UTSJSONObject and filled in afterwards.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBInitOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    /**
     * Reading this member or the next two lateinit members before they are assigned throws, while
     * the three callbacks default to null.
     */
    @JsName("tableName")
    lateinit var tableName: String

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("fields")
    lateinit var fields: UTSArray<DBField>

    @JsName("success")
    var success: UTSCallback? = null

    @JsName("fail")
    var fail: UTSCallback? = null

    @JsName("complete")
    var complete: UTSCallback? = null
}
