package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 参数接口
 */
open class FileSaveOptionsJSONObject : UTSJSONObject() {
    // required
    lateinit var source: String
    // optional
    var fileName: String? = null
    // optional
    var suffix: String? = null
    // optional
    var dataType: String? = null
    // optional
    var returnBlobUrl: Boolean? = null
    // optional
    var customDir: String? = null
    // optional
    var success: UTSCallback? = null
    // optional
    var fail: UTSCallback? = null
    // optional
    var complete: UTSCallback? = null
}
