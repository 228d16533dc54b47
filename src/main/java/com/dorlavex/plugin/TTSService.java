/*
 * Wraps Android's TextToSpeech engine. The constructor starts the engine asynchronously, and its
 * init callback tries English and reports the outcome once through ConversionListener: 200 after
 * applying default pitch and rate, or 44 on failure. Speaking, tuning and stopping then act on
 * that engine until destroy shuts it down.
 */
package com.dorlavex.plugin;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;

import java.util.Locale;

public class TTSService {

    /**
     * Receives one init outcome per instance, either 200 or 44.
     */
    private final ConversionListener conversionListener;

    public interface ConversionListener {
        void onResult(int result);
    }

    private TextToSpeech mSpeech;

    public TTSService(Context context, ConversionListener conversionListener) {
        this.conversionListener = conversionListener;
        mSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    // Missing language data or unsupported English count as failure, the same as a
                    // failed engine start.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        TTSService.this.conversionListener.onResult(44);
                    } else {
                        // Through the conversions below, 50 gives pitch 1.0 and 65 gives rate
                        // 0.975.
                        setPitch(50);
                        setSpeechRate(65);
                        TTSService.this.conversionListener.onResult(200);
                    }
                } else {
                    TTSService.this.conversionListener.onResult(44);
                }
            }
        });
    }

    // Maps 0..100 to a pitch factor of 0.0..2.0
    @JSMethod(uiThread = true)
    public void setPitch(int pitch) {
        if (pitch > 100) {
            pitch = 100;
        }
        if (pitch < 0) {
            pitch = 0;
        }
        // Input is clamped first, so the result stays in 0.0..2.0; for example, 75 gives 75*2*0.01
        // = 1.5.
        float p = (float) (pitch * 2 * 0.01);
        this.mSpeech.setPitch(p);
    }

    // Maps 0..100 to a speech rate factor of 0.0..1.5
    @JSMethod(uiThread = true)
    public void setSpeechRate(int rate) {
        if (rate > 100) {
            rate = 100;
        }
        if (rate < 0) {
            rate = 0;
        }
        float r = (float) (rate * 1.5 * 0.01);
        this.mSpeech.setSpeechRate(r);
    }

    public void speak(String text) {
        Log.d("TTSDEV", "speak: ");
        // QUEUE_FLUSH drops pending utterances, so new text interrupts whatever is playing.
        this.mSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "123456");
    }

    public void stop() {
        if (mSpeech != null) {
            mSpeech.stop();
        }
    }

    public void destroy() {
        if (mSpeech != null) {
            this.mSpeech.stop();
            this.mSpeech.shutdown();
            // Nulling makes later stop or destroy calls no-ops.
            this.mSpeech = null;
        }
    }
}
