/*
 * Restore options with the required database name and source path, plus optional success, fail and
 * complete callbacks that each take a UTSJSONObject.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
open class DBRestoreFileOptions (
    @JsonNotNull
    var databaseName: String,
    @JsonNotNull
    var sourcePath: String,
    var success: ((result: UTSJSONObject) -> Unit)? = null,
    var fail: ((error: UTSJSONObject) -> Unit)? = null,
    var complete: ((result: UTSJSONObject) -> Unit)? = null
) : UTSObject()
