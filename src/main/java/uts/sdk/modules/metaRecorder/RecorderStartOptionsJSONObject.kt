package uts.sdk.modules.metaRecorder

import io.dcloud.uts.UTSJSONObject

/**
 * 启动录音参数
 */
open class RecorderStartOptionsJSONObject : UTSJSONObject() {
    /** 采样率（默认 16000） */
    open var sampleRate: Number? = null
    /** 帧大小（样本数，默认 640，即 40ms） */
    open var frameSize: Number? = null
}
