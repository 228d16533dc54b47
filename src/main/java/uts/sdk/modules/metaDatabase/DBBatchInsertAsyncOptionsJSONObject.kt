/*
 * JSON-object form of the batch insert options without callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class DBBatchInsertAsyncOptionsJSONObject : UTSJSONObject() {
    open lateinit var databaseName: String
    /**
     * Reading this lateinit list before it is assigned throws.
     */
    open lateinit var items: UTSArray<DBBatchInsertItem>
}
