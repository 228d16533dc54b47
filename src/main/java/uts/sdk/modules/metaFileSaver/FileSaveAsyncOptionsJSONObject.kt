package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.UTSJSONObject

/**
 * 异步参数接口
 */
open class FileSaveAsyncOptionsJSONObject : UTSJSONObject() {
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
}
