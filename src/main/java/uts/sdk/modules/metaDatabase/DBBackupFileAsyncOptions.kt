/*
 * Holds a database name, a destination URI and an optional backup file name for a backup request
 * that has no callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DBBackupFileAsyncOptions(
    @JsonNotNull
    open var databaseName: String,
    @JsonNotNull
    open var destinationUri: String,
    open var backupFileName: String? = null
) : UTSObject()
