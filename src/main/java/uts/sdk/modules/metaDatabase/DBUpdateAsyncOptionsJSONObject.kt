/*
 * JSON-object form of the update options; all four fields are lateinit and throw if read before
 * assignment.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class DBUpdateAsyncOptionsJSONObject : UTSJSONObject() {
    lateinit var databaseName: String
    lateinit var tableName: String
    lateinit var where: UTSArray<DBWhereCondition>
    lateinit var data: UTSJSONObject
}
