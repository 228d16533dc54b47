/*
 * Holds the optional callbacks for a directory selection: success receives a
 * SelectDirectoryResult, fail a SelectFileFail, and complete an untyped value.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.UTSObject

open class SelectDirectoryOptions(
    success: ((res : SelectDirectoryResult) -> Unit)? = null,
    fail: ((res : SelectFileFail) -> Unit)? = null,
    complete: ((res : Any) -> Unit)? = null
) : UTSObject() {
    var success:((res : SelectDirectoryResult) -> Unit)? = success
    var fail:((res : SelectFileFail) -> Unit)? = fail
    var complete:((res : Any) -> Unit)? = complete
}
