/*
 * Names a database and the SQL to run, with an optional useTrans flag and no callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DBExecuteAsyncOptions(
    @JsonNotNull
    open var databaseName: String,
    @JsonNotNull
    open var sql: Any,
    open var useTrans: Boolean? = null
) : UTSObject()
