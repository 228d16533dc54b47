/*
 * JSON-object form of the permission-request options; its three UTSCallback fields start as null.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestPermissionOptionsJSONObject(
) : UTSJSONObject() {
    var success:UTSCallback? = null
    var fail:UTSCallback? = null
    var complete:UTSCallback? = null
}
