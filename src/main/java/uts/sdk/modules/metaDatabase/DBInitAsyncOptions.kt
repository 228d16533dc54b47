/*
 * Required typed inputs for async initialization: database name, table name and field definitions.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class DBInitAsyncOptions (
    @JsonNotNull open var databaseName: String,
    @JsonNotNull open var tableName: String,
    @JsonNotNull open var fields: UTSArray<DBField>,
) : UTSObject()
