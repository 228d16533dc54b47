/*
 * JSON-object restore options; the lateinit strings throw if read before being set, and the
 * callbacks default to null.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DBRestoreFileOptionsJSONObject : UTSJSONObject() {
    lateinit var databaseName: String
    lateinit var sourcePath: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
