/*
 * JSON-object form of the file-selection options; type and multiple stay typed, the callbacks are
 * UTSCallback fields, all starting as null.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SelectFileOptionsJSONObject(
) : UTSJSONObject() {
    var type:UTSArray<String>? = null
    var multiple:Boolean? = null
    var success:UTSCallback? = null
    var fail:UTSCallback? = null
    var complete:UTSCallback? = null
}
