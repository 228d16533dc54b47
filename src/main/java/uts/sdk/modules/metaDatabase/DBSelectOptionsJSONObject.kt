/*
 * JSON-object form of the select options, with callbacks typed as UTSCallback rather than Kotlin
 * functions; the database and table names are lateinit and throw if read before being set.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBSelectOptionsJSONObject : UTSJSONObject() {
    lateinit var databaseName: String
    lateinit var tableName: String
    var where: UTSArray<DBWhereCondition>? = null
    var order: DBOrderBy? = null
    var limit: Number? = null
    var offset: Number? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
