/*
 * Holds the same fields as DBUpdateOptions on a UTSJSONObject subclass, with the callbacks typed
 * as UTSCallback.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBUpdateOptionsJSONObject : UTSJSONObject() {
    /**
     * These four are lateinit, so reading one before it is assigned throws.
     */
    open lateinit var databaseName: String
    open lateinit var tableName: String
    open lateinit var where: UTSArray<DBWhereCondition>
    open lateinit var data: UTSJSONObject
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
