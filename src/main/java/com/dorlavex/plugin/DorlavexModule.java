/*
 * Exposes speech, image and file helpers to Weex pages. Each JS-callable method hands its
 * arguments to a helper object and turns the helper's answer into a JSONObject passed to the
 * page's JSCallback. The speech engine is the only state kept between calls: initTTS must run
 * first, and the other speech methods do nothing before it or after destroy. Image and file
 * helpers are built new on every call. Their methods are flagged to run off the UI thread, while
 * the speech methods run on it.
 */
package com.dorlavex.plugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class DorlavexModule extends WXModule {

    // 文字转语音
    private TTSService ttsService;

    private Context getContext() {
        return mWXSDKInstance.getContext();
    }

    // 初始化文字转语音（结果 200 成功，44 失败）
    @JSMethod(uiThread = true)
    public void initTTS(final JSCallback callback) {
        // Shuts down and clears any engine from an earlier initTTS before creating the new one, so
        // calling initTTS twice leaves a single engine.
        destroy();
        ttsService = new TTSService(getContext(), new TTSService.ConversionListener() {
            @Override
            public void onResult(int result) {
                // The service reports a bare int; wrapping it as {code: result} lets the page read
                // it under the same code key as the other results.
                JSONObject json = new JSONObject();
                json.put("code", result);
                callback.invoke(json);
            }
        });
    }

    @JSMethod(uiThread = true)
    public void speak(String text) {
        // Without an engine (before initTTS or after destroy) the text is dropped silently and the
        // page gets no callback or error.
        if (ttsService != null) {
            ttsService.speak(text);
        }
    }

    @JSMethod(uiThread = true)
    public void stop() {
        if (ttsService != null) {
            ttsService.stop();
        }
    }

    // 音调 0..100
    @JSMethod(uiThread = true)
    public void setPitch(int pitch) {
        // Range handling is left to the service; out-of-range values such as 150 end up treated as
        // 100.
        if (ttsService != null) {
            ttsService.setPitch(pitch);
        }
    }

    // 语速 0..100
    @JSMethod(uiThread = true)
    public void setSpeechRate(int rate) {
        if (ttsService != null) {
            ttsService.setSpeechRate(rate);
        }
    }

    @JSMethod(uiThread = true)
    public void destroy() {
        if (ttsService != null) {
            ttsService.destroy();
            // Clearing the field turns later speech calls into no-ops and makes a second destroy
            // do nothing.
            ttsService = null;
        }
    }

    // 文字转图片（结果 {code:200,msg:图片路径} 或 {code:44}）
    @JSMethod(uiThread = false)
    public void textToImage(JSONObject options, final JSCallback callback) {
        // A new service is built for each call, so concurrent conversions share no state in this
        // module. Its JSON result already carries code and msg and goes to the page unchanged.
        TextToImageService service = new TextToImageService(options, new TextToImageService.ConversionListener() {
            @Override
            public void onResult(JSONObject resultJson) {
                callback.invoke(resultJson);
            }
        });
        service.convert(getContext());
    }

    // 图片转Base64（结果 {code:200,msg:base64} 或 {code:44}/{code:45}）
    @JSMethod(uiThread = false)
    public void imageToBase64(String path, final JSCallback callback) {
        // Same shape as textToImage: a per-call service whose JSON result is forwarded to the page
        // unchanged.
        ImageToBase64Service service = new ImageToBase64Service(path, new ImageToBase64Service.ConversionListener() {
            @Override
            public void onResult(JSONObject resultJson) {
                callback.invoke(resultJson);
            }
        });
        service.convert(getContext());
    }

    // 读取文件
    @JSMethod(uiThread = false)
    public void readFile(String filePath, JSCallback callback) {
        // Every file operation builds a fresh FileUtils around fileListener, so success and
        // failure both reach this callback in the same {code, msg} form.
        new FileUtils(fileListener(callback)).readFile(filePath, getContext());
    }

    // 写入文件
    @JSMethod(uiThread = false)
    public void writeFile(String filePath, String fileContent, JSCallback callback) {
        new FileUtils(fileListener(callback)).WriteFile(filePath, fileContent, getContext());
    }

    // 复制文件到目标文件夹（新文件名）
    @JSMethod(uiThread = false)
    public void moveFile(String sourceFilePath, String destinationPath, String newFileName, JSCallback callback) {
        // A missing source file or destination folder comes back as code 44 with the reason in
        // msg.
        new FileUtils(fileListener(callback)).moveFile(sourceFilePath, destinationPath, newFileName, getContext());
    }

    // Base64保存为文件（结果为文件路径）
    @JSMethod(uiThread = false)
    public void saveFileByBase64(String base64, String savePath, String fileName, JSCallback callback) {
        // On success msg holds the saved file's full path rather than a status text.
        new FileUtils(fileListener(callback)).saveFileByBase64(base64, savePath, fileName, getContext());
    }

    // 文件操作结果（成功 {code:200,msg:结果}，失败 {code:44,msg:失败原因}）
    private FileUtils.ConversionListener fileListener(final JSCallback callback) {
        // Maps the two outcomes onto one JSON shape. onResult gives code 200 and onFailure gives
        // 44, and msg carries the string in both cases.
        return new FileUtils.ConversionListener() {
            @Override
            public void onResult(String str) {
                JSONObject json = new JSONObject();
                json.put("code", 200);
                json.put("msg", str);
                callback.invoke(json);
            }

            @Override
            public void onFailure(String err) {
                JSONObject json = new JSONObject();
                json.put("code", 44);
                json.put("msg", err);
                callback.invoke(json);
            }
        };
    }
}
