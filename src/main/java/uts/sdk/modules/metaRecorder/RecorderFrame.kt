package uts.sdk.modules.metaRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 音频帧数据
 */
open class RecorderFrame (
    /** PCM 音频帧（Base64） */
    @JsonNotNull
    open var base64: String,
    /** 音频帧大小（字节） */
    @JsonNotNull
    open var byteLength: Number,
    /** 当前音量（dBFS） */
    @JsonNotNull
    open var decibel: Number,
    /** 是否为录音结束后的最后一帧 */
    @JsonNotNull
    open var isLastFrame: Boolean = false,
) : UTSObject() {
}
