/*
 * Outcome of a permission request: a granted flag and a message, both marked @JsonNotNull.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RequestPermissionResult(
    granted: Boolean = false,
    message: String
) : UTSObject() {
    @JsonNotNull
    var granted: Boolean = false
    @JsonNotNull
    var message: String
    /**
     * Replaces the field defaults with the arguments; granted stays false when omitted.
     */
    init {
        this.granted = granted
        this.message = message
    }
}
