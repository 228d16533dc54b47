/*
 * Pairs one target table name with the row data, given as a JSON object.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DBBatchInsertItem(
    @JsonNotNull
    open var tableName: String,
    @JsonNotNull
    open var data: UTSJSONObject
) : UTSObject()
