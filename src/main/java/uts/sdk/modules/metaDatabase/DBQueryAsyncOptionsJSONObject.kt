/*
 * The database name and SQL string of a query held in a UTSJSONObject, where both are lateinit and
 * stay unset until assigned.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject

open class DBQueryAsyncOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("sql")
    lateinit var sql: String
}
