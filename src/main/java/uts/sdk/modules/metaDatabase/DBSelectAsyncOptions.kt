/*
 * Select options without callbacks: required database and table names, plus optional where
 * conditions, ordering, limit and offset that default to null.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
open class DBSelectAsyncOptions (
    @JsonNotNull
    var databaseName: String,
    @JsonNotNull
    var tableName: String,
    var where: UTSArray<DBWhereCondition>? = null,
    var order: DBOrderBy? = null,
    var limit: Number? = null,
    var offset: Number? = null
) : UTSObject()
