package uts.sdk.modules.metaRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 错误信息
 */
open class RecorderFail (
    /** 错误码，1=无法获取当前页面 2=麦克风权限不足 3=录音初始化失败 4=录音异常 */
    @JsonNotNull
    open var errCode: Number,
    /** 错误描述 */
    @JsonNotNull
    open var errMsg: String,
) : UTSObject() {
}
