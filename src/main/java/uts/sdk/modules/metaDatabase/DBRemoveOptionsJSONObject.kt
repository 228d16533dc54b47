/*
 * Holds remove options as a JSON object: database and table names, a required where-condition
 * list, and optional callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBRemoveOptionsJSONObject : UTSJSONObject() {
    lateinit var databaseName: String
    lateinit var tableName: String
    lateinit var where: UTSArray<DBWhereCondition>
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
