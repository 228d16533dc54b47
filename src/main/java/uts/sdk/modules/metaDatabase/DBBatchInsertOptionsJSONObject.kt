/*
 * JSON-object form of the batch insert options, with its three optional callbacks held as
 * UTSCallback values.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBBatchInsertOptionsJSONObject : UTSJSONObject() {
    open lateinit var databaseName: String
    /**
     * This is lateinit, so reading it before it is assigned throws.
     */
    open lateinit var items: UTSArray<DBBatchInsertItem>
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
