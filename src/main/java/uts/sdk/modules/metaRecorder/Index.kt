/*
 * Records mono 16-bit PCM from the microphone on Android and hands each frame to callers as Base64
 * with a dBFS loudness value. Listeners are set through the on* functions, each holding one
 * callback that a later call replaces. start checks the activity and permission, builds an
 * AudioRecord, marks it current and runs a read loop on the "io" dispatcher, which reports each
 * frame and volume. stop only clears the flag, so the loop exits after its current read, then
 * releases the recorder and calls the stop callback. The ByJs functions wrap UTSCallback objects
 * and forward to these.
 */
package uts.sdk.modules.metaRecorder

import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64
import androidx.core.content.ContextCompat
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts.times
import kotlin.math.max

/**
 * 原生音频录制模块 (Android)
 *
 * Kotlin 顶层函数（编译为 IndexKt）
 */

var cbFrame: ((RecorderFrame) -> Unit)? = null
var cbVolume: ((Number) -> Unit)? = null
var cbStart: (() -> Unit)? = null
var cbStop: (() -> Unit)? = null
var cbError: ((RecorderFail) -> Unit)? = null

/**
 * Written by stop on the caller's thread and read by the background loop, so volatile makes the
 * change visible to the loop.
 */
@Volatile
var recording = false
// 当前录音所用的 AudioRecord：stop 后很快又 start 时，旧的读取循环据此退出
@Volatile
var currentRecord: AudioRecord? = null

fun isRecording(): Boolean {
    return recording
}

fun onFrame(callback: (RecorderFrame) -> Unit) {
    cbFrame = callback
}

fun onVolume(callback: (Number) -> Unit) {
    cbVolume = callback
}

fun onStart(callback: () -> Unit) {
    cbStart = callback
}

fun onStop(callback: () -> Unit) {
    cbStop = callback
}

fun onError(callback: (RecorderFail) -> Unit) {
    cbError = callback
}

/**
 * Reports true at once if access is already granted; otherwise asks the system, and the second
 * handler reports false.
 */
fun requestPermission(callback: (Boolean) -> Unit) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        callback(false)
        return
    }
    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
        callback(true)
        return
    }
    UTSAndroid.requestSystemPermission(activity, _uA(android.Manifest.permission.RECORD_AUDIO), { allRight, _ ->
        callback(allRight)
    }, { _, _ ->
        callback(false)
    })
}

fun start(options: RecorderStartOptions) {
    // A second start while recording is ignored, with no error callback.
    if (recording) return
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        cbError?.invoke(RecorderFail(errCode = 1, errMsg = "无法获取当前页面"))
        return
    }
    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        cbError?.invoke(RecorderFail(errCode = 2, errMsg = "未获得麦克风权限"))
        return
    }

    val sampleRate = options.sampleRate ?: 16000
    // 640 samples at the default 16000 Hz is 40 ms of audio.
    val frameSize = options.frameSize ?: 640 // 样本数 = 字节数 / 2

    val audioSource = MediaRecorder.AudioSource.MIC
    val channelConfig = AudioFormat.CHANNEL_IN_MONO
    val encoding = AudioFormat.ENCODING_PCM_16BIT
    // 缓冲区大小取四帧字节数，并确保不小于系统最小缓冲区
    val bytesPerReadFrame = (frameSize * 2).toInt()
    val bufferSize = max(AudioRecord.getMinBufferSize(sampleRate.toInt(), channelConfig, encoding), bytesPerReadFrame * 4)

    val audioRecord = AudioRecord(audioSource, sampleRate.toInt(), channelConfig, encoding, bufferSize)

    // A failed constructor is detected through state rather than an exception; the recorder is
    // released before reporting code 3.
    if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
        audioRecord.release()
        cbError?.invoke(RecorderFail(errCode = 3, errMsg = "录音初始化失败"))
        return
    }

    // The flag and current recorder are set before the loop starts, so a stop that comes before
    // the first read still ends it.
    recording = true
    currentRecord = audioRecord
    cbStart?.invoke()

    UTSAndroid.getDispatcher("io").async({ _ ->
        try {
            audioRecord.startRecording()
            val buffer = ByteArray(bytesPerReadFrame)
            // Also exits when a newer start has replaced currentRecord after a quick stop and
            // restart, so two loops never read together.
            while (recording && currentRecord === audioRecord) {
                val readCount = audioRecord.read(buffer, 0, bytesPerReadFrame)
                if (readCount > 0) {
                    // Only the bytes actually read are encoded, so a short read gives a shorter
                    // frame.
                    val base64 = Base64.encodeToString(buffer, 0, readCount, Base64.NO_WRAP)
                    val decibel = calcDecibel(buffer, readCount)
                    cbFrame?.invoke(RecorderFrame(
                        base64 = base64,
                        byteLength = readCount,
                        decibel = decibel,
                        isLastFrame = false
                    ))
                    cbVolume?.invoke(decibel)
                }
            }
            try { audioRecord.stop() } catch (e: Throwable) {}
        } catch (e: Throwable) {
            // Clearing the flag lets a later start run after a failure.
            recording = false
            cbError?.invoke(RecorderFail(errCode = 4, errMsg = "录音异常: ${e.message}"))
        } finally {
            audioRecord.release()
        }
        // Runs after both normal exit and error, on the background thread.
        cbStop?.invoke()
    }, null)
}

/**
 * 计算 PCM 16-bit 的分贝值
 * 使用 dBFS 标准：20 * log10(RMS / 32768)
 */
fun calcDecibel(buffer: ByteArray, length: Int): Double {
    var sum = 0.0
    var count = 0
    var i = 0
    while (i + 1 < length) {
        var lowByte = buffer[i].toInt()
        if (lowByte < 0) lowByte += 256
        // Unsigned low byte plus signed high byte times 256 gives the little-endian signed sample:
        // bytes FF 7F give 32767, bytes 00 80 give -32768.
        val sample = lowByte + buffer[i + 1].toInt() * 256.toDouble()
        sum += sample * sample
        count++
        i += 2
    }
    // Fewer than two bytes holds no whole sample, so the floor value is returned.
    if (count == 0) return -96.0
    val rms = Math.sqrt(sum / count)
    if (rms <= 0) return -96.0
    // A full-scale RMS of 32768 gives 0 dB; quieter input gives negative values.
    val db = 20.0 * Math.log10(rms / 32768.0)
    return db
}

fun stop() {
    if (!recording) return
    recording = false
}

// ==================== JS 调用入口 ====================

fun isRecordingByJs(): Boolean {
    return isRecording()
}

fun onFrameByJs(callback: UTSCallback) {
    // The wrapper is cached in fnJS, so registering the same callback again reuses one lambda.
    if (callback.fnJS == null) {
        callback.fnJS = { frame: RecorderFrame -> callback.invoke(frame) }
    }
    onFrame((callback.fnJS as ((RecorderFrame) -> Unit)))
}

fun onVolumeByJs(callback: UTSCallback) {
    if (callback.fnJS == null) {
        callback.fnJS = { decibel: Number -> callback.invoke(decibel) }
    }
    onVolume((callback.fnJS as ((Number) -> Unit)))
}

fun onStartByJs(callback: UTSCallback) {
    if (callback.fnJS == null) {
        callback.fnJS = { callback.invoke() }
    }
    onStart((callback.fnJS as (() -> Unit)))
}

fun onStopByJs(callback: UTSCallback) {
    if (callback.fnJS == null) {
        callback.fnJS = { callback.invoke() }
    }
    onStop((callback.fnJS as (() -> Unit)))
}

fun onErrorByJs(callback: UTSCallback) {
    if (callback.fnJS == null) {
        callback.fnJS = { err: RecorderFail -> callback.invoke(err) }
    }
    onError((callback.fnJS as ((RecorderFail) -> Unit)))
}

fun requestPermissionByJs(callback: UTSCallback) {
    if (callback.fnJS == null) {
        callback.fnJS = { granted: Boolean -> callback.invoke(granted) }
    }
    requestPermission((callback.fnJS as ((Boolean) -> Unit)))
}

fun startByJs(options: RecorderStartOptionsJSONObject) {
    start(RecorderStartOptions(
        sampleRate = options.sampleRate,
        frameSize = options.frameSize
    ))
}

fun stopByJs() {
    stop()
}
