/*
 * JSON-object form of the execute options, with the callbacks held as UTSCallback values.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBExecuteOptionsJSONObject : UTSJSONObject() {
    open lateinit var databaseName: String
    /**
     * This is lateinit, so reading it before it is assigned throws.
     */
    open lateinit var sql: Any
    open var useTrans: Boolean? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
