/*
 * Insert options with callbacks, where the database, the table and the row data are required
 * constructor arguments, and success, fail and complete are optional functions that each take a
 * UTSJSONObject and are null when omitted.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DBInsertOptions (
    @JsonNotNull
    @JsName("databaseName")
    var databaseName: String,

    @JsonNotNull
    @JsName("tableName")
    var tableName: String,

    @JsonNotNull
    @JsName("data")
    var data: UTSJSONObject,

    @JsName("success")
    var success: ((data: UTSJSONObject) -> Unit)? = null,

    @JsName("fail")
    var fail: ((data: UTSJSONObject) -> Unit)? = null,

    @JsName("complete")
    var complete: ((data: UTSJSONObject) -> Unit)? = null,
) : UTSObject() {
    
}
