/*
 * The three insert fields of DBInsertAsyncOptions held in a UTSJSONObject, where each lateinit
 * member throws if it is read before being set.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject

open class DBInsertAsyncOptionsJSONObject : UTSJSONObject {
    constructor(): super() {
    }

    @JsName("databaseName")
    lateinit var databaseName: String

    @JsName("tableName")
    lateinit var tableName: String

    @JsName("data")
    lateinit var data: UTSJSONObject
}
