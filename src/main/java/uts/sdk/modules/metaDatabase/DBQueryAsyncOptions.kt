/*
 * Query options naming a database and an SQL string, both required constructor arguments, with no
 * callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DBQueryAsyncOptions (
    @JsonNotNull
    @JsName("databaseName")
    var databaseName: String,

    @JsonNotNull
    @JsName("sql")
    var sql: String,
) : UTSObject() {
    
}
