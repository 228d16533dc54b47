/*
 * Names a database and a list of table-and-row items to insert, with no callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class DBBatchInsertAsyncOptions(
    @JsonNotNull
    open var databaseName: String,
    @JsonNotNull
    open var items: UTSArray<DBBatchInsertItem>
) : UTSObject()
