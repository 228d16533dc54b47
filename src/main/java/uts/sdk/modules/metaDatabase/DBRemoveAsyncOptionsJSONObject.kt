/*
 * Removal options held in a UTSJSONObject that is built empty, whose databaseName, tableName and
 * where list are lateinit and must be set before use.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class DBRemoveAsyncOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("tableName")
    lateinit var tableName: String

    @JsName("where")
    lateinit var where: UTSArray<DBWhereCondition>
}
