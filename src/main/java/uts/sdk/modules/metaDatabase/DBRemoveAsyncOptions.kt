/*
 * Removal options naming a database and a table, plus a list of DBWhereCondition entries, all
 * passed to the constructor, with no callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class DBRemoveAsyncOptions (
    @JsonNotNull
    @JsName("databaseName")
    var databaseName: String,

    @JsonNotNull
    @JsName("tableName")
    var tableName: String,

    @JsonNotNull
    @JsName("where")
    var where: UTSArray<DBWhereCondition>,
) : UTSObject() {
    
}
