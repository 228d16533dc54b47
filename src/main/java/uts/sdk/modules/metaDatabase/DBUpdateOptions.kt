/*
 * Groups a database name, a table name, a DBWhereCondition list and a JSON data object with three
 * optional callbacks that each receive a UTSJSONObject.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Only the three callbacks default to null; the four JsonNotNull fields must be given.
 */
open class DBUpdateOptions (
    @JsonNotNull
    open var databaseName: String,
    @JsonNotNull
    open var tableName: String,
    @JsonNotNull
    open var where: UTSArray<DBWhereCondition>,
    @JsonNotNull
    open var data: UTSJSONObject,
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
    open var complete: ((UTSJSONObject) -> Unit)? = null
) : UTSObject()
