/*
 * JSON-object form of the backup options without callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject

open class DBBackupFileAsyncOptionsJSONObject : UTSJSONObject() {
    /**
     * This is lateinit, so reading it before it is assigned throws.
     */
    open lateinit var databaseName: String
    open lateinit var destinationUri: String
    open var backupFileName: String? = null
}
