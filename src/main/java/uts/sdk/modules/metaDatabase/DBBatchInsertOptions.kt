/*
 * Batch insert options: a database name, a list of items, and optional success, fail and complete
 * callbacks, each of which takes a UTSJSONObject.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DBBatchInsertOptions(
    @JsonNotNull
    open var databaseName: String,
    @JsonNotNull
    open var items: UTSArray<DBBatchInsertItem>,
    open var success: ((data: UTSJSONObject) -> Unit)? = null,
    open var fail: ((err: UTSJSONObject) -> Unit)? = null,
    open var complete: ((res: UTSJSONObject) -> Unit)? = null
) : UTSObject()
