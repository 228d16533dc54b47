/*
 * JSON-object form of the execute options without callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject

open class DBExecuteAsyncOptionsJSONObject : UTSJSONObject() {
    open lateinit var databaseName: String
    /**
     * Typed as Any, so its shape is not checked here.
     */
    open lateinit var sql: Any
    open var useTrans: Boolean? = null
}
