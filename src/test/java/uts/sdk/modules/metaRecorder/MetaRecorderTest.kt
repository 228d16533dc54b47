/*
 * Robolectric tests for the microphone recorder plugin's page functions: requesting permission,
 * start and stop, and the start, frame, volume, stop and error callbacks. One test denies
 * RECORD_AUDIO and expects start to fail with error code 2. The other grants it, feeds
 * ShadowAudioRecord a constant sample, and waits on latches for the first frame and for the stop
 * event, which may arrive later than the calls that cause them.
 */
package uts.sdk.modules.metaRecorder

import android.Manifest
import android.app.Activity
import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class MetaRecorderTest {
    private lateinit var activity: Activity
    private var granted: Any? = null
    /**
     * Filled only by the onError callback registered in host, so it stays null unless the plugin
     * reports an error.
     */
    private var error: RecorderFail? = null

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Registered before each test, so an error raised by any start call is captured.
        onErrorByJs(UTSCallback { error = it[0] as RecorderFail; null })
    }

    @Test
    fun withoutMicrophonePermissionStartFailsWithCode2() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        requestPermissionByJs(UTSCallback { granted = it[0]; null })
        // granted is read with no wait, so the permission answer must come back synchronously.
        assertEquals(false, granted)
        startByJs(RecorderStartOptionsJSONObject())
        // A start without the permission reports errCode 2 through onError and leaves the recorder
        // idle.
        assertEquals(2, error!!.errCode)
        assertFalse(isRecordingByJs())
    }

    @Test
    fun recordsPcmFramesWithVolumeUntilStopped() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // 麦克风送来恒定的半幅样本 0x4000（小端），即 20·log10(0.5) ≈ -6.02 dBFS
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Fills every requested 16-bit sample with the bytes 0x00, 0x40 and reports the
                // full size as read, so each read yields complete frames.
                for (i in 0 until sizeInBytes step 2) { audioData[offsetInBytes + i] = 0; audioData[offsetInBytes + i + 1] = 0x40 }
                return sizeInBytes
            }
        })
        requestPermissionByJs(UTSCallback { granted = it[0]; null })
        assertEquals(true, granted)
        val started = CountDownLatch(1)
        val framed = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        var frame: RecorderFrame? = null
        var volume: Any? = null
        onStartByJs(UTSCallback { started.countDown() })
        // Keeps only the first frame but counts down on every frame.
        onFrameByJs(UTSCallback { if (frame == null) frame = it[0] as RecorderFrame; framed.countDown() })
        onVolumeByJs(UTSCallback { volume = it[0]; null })
        onStopByJs(UTSCallback { stopped.countDown() })

        // A frame size of 320 samples at 2 bytes each should give 640-byte frames.
        startByJs(RecorderStartOptionsJSONObject().apply { sampleRate = 16000; frameSize = 320 })
        // onStart must already have fired when startByJs returns, because the count is checked
        // without waiting.
        assertEquals(0, started.count)
        assertTrue(isRecordingByJs())
        assertTrue(framed.await(10, TimeUnit.SECONDS))
        // Stops only after at least one frame was seen, so frame is non-null below.
        stopByJs()
        assertTrue(stopped.await(10, TimeUnit.SECONDS))

        assertEquals(640, frame!!.byteLength)
        val pcm = Base64.decode(frame!!.base64, Base64.NO_WRAP)
        assertEquals(640, pcm.size)
        // The odd index holds the high byte of each little-endian sample written by the source.
        assertEquals(0x40.toByte(), pcm[1])
        // Both the frame's decibel value and the volume callback must match the level of the fed
        // sample, to within 0.01.
        assertEquals(-6.02, frame!!.decibel.toDouble(), 0.01)
        assertEquals(-6.02, (volume as Number).toDouble(), 0.01)
        assertFalse(isRecordingByJs())
        assertEquals(null, error)
    }
}
