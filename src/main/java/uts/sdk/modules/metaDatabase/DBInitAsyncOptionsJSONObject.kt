/*
 * Declares the async init function type and a JSON-object form of its options with the same three
 * fields.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

typealias DBInitAsync = (options: DBInitAsyncOptions) -> Unit

open class DBInitAsyncOptionsJSONObject : UTSJSONObject() {
    open lateinit var databaseName: String
    open lateinit var tableName: String
    open lateinit var fields: UTSArray<DBField>
}
