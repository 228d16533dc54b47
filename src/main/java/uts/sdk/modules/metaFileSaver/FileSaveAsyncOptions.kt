package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 异步参数接口
 */
open class FileSaveAsyncOptions(
    // required
    @JsonNotNull
    open var source: String,
    // optional
    open var fileName: String? = null,
    // optional
    open var suffix: String? = null,
    // optional
    open var dataType: String? = null,
    // optional
    open var returnBlobUrl: Boolean? = null,
    // optional
    open var customDir: String? = null
) : UTSObject()
