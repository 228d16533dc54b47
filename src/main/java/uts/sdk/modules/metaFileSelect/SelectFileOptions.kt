/*
 * Options for a file selection: an optional list of type strings, a multiple flag, and success,
 * fail and complete callbacks, where success receives a SelectFileResult.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SelectFileOptions(
    type: UTSArray<String>? = null,
    multiple: Boolean? = null,
    success: ((res : SelectFileResult) -> Unit)? = null,
    fail: ((res : SelectFileFail) -> Unit)? = null,
    complete: ((res : Any) -> Unit)? = null
) : UTSObject() {
    var type:UTSArray<String>? = type
    /**
     * Nullable rather than false, so an unset flag stays null and this class applies no default.
     */
    var multiple:Boolean? = multiple
    var success:((res : SelectFileResult) -> Unit)? = success
    var fail:((res : SelectFileFail) -> Unit)? = fail
    var complete:((res : Any) -> Unit)? = complete
}
