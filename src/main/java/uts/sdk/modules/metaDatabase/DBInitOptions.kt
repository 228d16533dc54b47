/*
 * Callback-style init options: the same database, table and field inputs, plus optional success,
 * fail and complete callbacks, each receiving a UTSJSONObject.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DBInitOptions (
    @JsonNotNull open var databaseName: String,
    @JsonNotNull open var tableName: String,
    @JsonNotNull open var fields: UTSArray<DBField>,
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
    open var complete: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
