/*
 * Holds the optional callbacks for a permission request: success receives a
 * RequestPermissionResult, fail a SelectFileFail, and complete an untyped value.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.UTSObject

open class RequestPermissionOptions(
    success: ((res : RequestPermissionResult) -> Unit)? = null,
    fail: ((res : SelectFileFail) -> Unit)? = null,
    complete: ((res : Any) -> Unit)? = null
) : UTSObject() {
    var success:((res : RequestPermissionResult) -> Unit)? = success
    var fail:((res : SelectFileFail) -> Unit)? = fail
    var complete:((res : Any) -> Unit)? = complete
}
