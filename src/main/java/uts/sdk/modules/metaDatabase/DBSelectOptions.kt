/*
 * Select options with callbacks: required database and table names, optional where, order, limit
 * and offset filters that default to null, and optional success, fail and complete handlers that
 * each receive a UTSJSONObject.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
open class DBSelectOptions (
    @JsonNotNull
    var databaseName: String,
    @JsonNotNull
    var tableName: String,
    var where: UTSArray<DBWhereCondition>? = null,
    var order: DBOrderBy? = null,
    var limit: Number? = null,
    var offset: Number? = null,
    var success: ((result: UTSJSONObject) -> Unit)? = null,
    var fail: ((error: UTSJSONObject) -> Unit)? = null,
    var complete: ((result: UTSJSONObject) -> Unit)? = null
) : UTSObject()
