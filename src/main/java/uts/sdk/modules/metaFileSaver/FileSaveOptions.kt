package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * 参数接口
 */
open class FileSaveOptions(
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
    open var customDir: String? = null,
    // optional
    open var success: ((UTSJSONObject) -> Unit)? = null,
    // optional
    open var fail: ((UTSJSONObject) -> Unit)? = null,
    // optional
    open var complete: ((UTSJSONObject) -> Unit)? = null
) : UTSObject()
