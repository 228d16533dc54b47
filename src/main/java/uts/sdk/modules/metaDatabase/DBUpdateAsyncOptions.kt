/*
 * Update options without callbacks: the database name, table name, where conditions and data
 * object are all required and marked @JsonNotNull.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
open class DBUpdateAsyncOptions (
    @JsonNotNull
    var databaseName: String,
    @JsonNotNull
    var tableName: String,
    @JsonNotNull
    var where: UTSArray<DBWhereCondition>,
    @JsonNotNull
    var data: UTSJSONObject
) : UTSObject()
