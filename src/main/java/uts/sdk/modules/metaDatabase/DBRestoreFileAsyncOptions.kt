/*
 * Carries the required database name and source path for a restore, without any callbacks.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
open class DBRestoreFileAsyncOptions (
    @JsonNotNull
    var databaseName: String,
    @JsonNotNull
    var sourcePath: String
) : UTSObject()
