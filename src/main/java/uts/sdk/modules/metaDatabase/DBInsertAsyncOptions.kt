/*
 * Insert options given all at once through the constructor: the target database, the target table
 * and the row data, with no callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DBInsertAsyncOptions (
    @JsonNotNull
    @JsName("databaseName")
    var databaseName: String,

    @JsonNotNull
    @JsName("tableName")
    var tableName: String,

    @JsonNotNull
    @JsName("data")
    var data: UTSJSONObject,
) : UTSObject() {
    
}
