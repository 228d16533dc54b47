/*
 * JSON-object form of the backup options, with the callbacks held as UTSCallback values rather
 * than typed Kotlin functions.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBBackupFileOptionsJSONObject : UTSJSONObject() {
    /**
     * Both lateinit fields throw if they are read before being assigned.
     */
    open lateinit var databaseName: String
    open lateinit var destinationUri: String
    open var backupFileName: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
