/*
 * Forwards one tab's WebView chrome events to the component through emit, each tagged with tabId.
 * Progress is throttled per instance through lastProgress. Prompts starting with mwmsg: or mwmsgc:
 * are consumed as a page-to-native message channel, and mwmsgc: pieces are put back together using
 * chunk fields reached inside withState(st). Fullscreen video and the file chooser keep their view
 * and callbacks in that shared state, so later calls (onHideCustomView, the activity result) can
 * find and release them. onShowFileChooser registers its result handler before it launches the
 * chooser intent.
 */
package uts.sdk.modules.metaWebview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.substring

/** WebChromeClient：进度 / 标题 / 文件选择 / 全屏 + jsbridge(mwmsg=直发, mwmsgc=分包) */
class MWChromeClient(
    private val comp: UTSComponent<FrameLayout>,
    private val tabId: String,
    private val st: MWState
) : WebChromeClient() {

    /**
     * -1 means this client has not sent a progress event yet, which lets the first report through.
     */
    private var lastProgress = -1

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        withState(st) {
            // Only the tab whose id equals gCurrentId reports progress, so background tabs stay
            // silent.
            if (tabId != gCurrentId) return@withState
            // 步进不足 5 时不派发；回退、完成(>=100)与首次总是派发
            if (newProgress != lastProgress) {
                // lastProgress changes only when an event is sent, so skipped steps add up: from
                // 20, a report of 23 is dropped, 25 is sent (25-20=5), 10 is sent as a step back,
                // and 100 is always sent.
                if (newProgress < lastProgress || newProgress >= 100 || lastProgress < 0 || newProgress - lastProgress >= 5) {
                    lastProgress = newProgress
                    emit(comp, _uO("type" to "onProgressChanged", "progress" to newProgress, "tabId" to tabId))
                }
            }
        }
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        // A null title is sent as an empty string.
        emit(comp, _uO("type" to "onReceivedTitle", "title" to (title ?: ""), "tabId" to tabId))
    }

    /**
     * Returning true after confirm marks the prompt as handled, so no dialog appears and the
     * page's prompt() call gets "mw_ok".
     */
    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
        // 分包通道 mwmsgc:：按 id 累积分片，收齐 n 片后整体解析并派发
        if (message.startsWith("mwmsgc:")) {
            withState(st) {
                try {
                    // 7 is the length of the "mwmsgc:" prefix.
                    val chunk = JSON.parseObject(message.substring(7))
                    if (chunk != null) {
                        // Missing fields fall back to an empty id, empty data and a total of 0.
                        val chunkId = chunk.getString("id") ?: ""
                        val chunkData = chunk.getString("d") ?: ""
                        val chunkTotal = chunk.getNumber("n")?.toInt() ?: 0
                        // A new id starts a fresh message and throws away any unfinished earlier
                        // buffer. Pieces are appended in arrival order, and the total comes from
                        // the first piece of each id.
                        if (chunkId != gChunkId) {
                            gChunkId = chunkId
                            gChunkBuf = ""
                            gChunkTotal = chunkTotal
                            gChunkGot = 0
                        }
                        gChunkBuf = gChunkBuf + chunkData
                        gChunkGot = gChunkGot + 1
                        // With n=3, the third piece under the same id completes the message. A
                        // total of 0 never completes.
                        if (gChunkTotal > 0 && gChunkGot >= gChunkTotal) {
                            // State is cleared before parsing, so malformed joined JSON still
                            // leaves the buffer empty.
                            val data = gChunkBuf
                            gChunkId = ""
                            gChunkBuf = ""
                            gChunkTotal = 0
                            gChunkGot = 0
                            val payload = JSON.parseObject(data)
                            if (payload != null) {
                                emit(comp, payload)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            // This runs even when parsing failed, so every mwmsgc: prompt is consumed.
            result.confirm("mw_ok")
            return true
        }
        if (message.startsWith("mwmsg:")) {
            // 6 is the length of the "mwmsg:" prefix.
            val raw = message.substring(6)
            // 直发通道 mwmsg:：整段 JSON 解析后派发
            try {
                val parsed = JSON.parseObject(raw)
                if (parsed != null) {
                    emit(comp, parsed)
                }
            } catch (_: Exception) {
                // 非法 JSON 直接丢弃
            }
            result.confirm("mw_ok")
            return true
        }
        return false  // 非 mwmsg 弹框正常显示
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        withState(st) {
            // While a custom view is already shown, a second request is refused by reporting it
            // hidden at once.
            if (gCustomView != null) {
                callback.onCustomViewHidden()
                return@withState
            }
            // Without an activity, nothing is stored and no event is sent.
            val activity = UTSAndroid.getUniActivity() ?: return@withState
            gCustomView = view
            gCustomViewCallback = callback
            view.keepScreenOn = true
            // The orientation is saved to shared state before it is forced to landscape.
            gOriginalOrientation = activity.requestedOrientation
            // The current WebView is hidden so only the fullscreen view shows.
            currentWebView()?.visibility = View.GONE
            // This cast requires the decor view to be a FrameLayout.
            val decor = activity.window.decorView as FrameLayout
            decor.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setFullscreen(activity, true)
            gFullscreen = true
            emit(comp, _uO("type" to "fullscreen", "fullscreen" to true, "tabId" to tabId))
        }
    }

    override fun onHideCustomView() {
        withState(st) { hideCustomView() }
        // The false event is sent even when no custom view was showing.
        emit(comp, _uO("type" to "fullscreen", "fullscreen" to false, "tabId" to tabId))
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
        withState(st) {
            // 上次未回调的先以 null 释放
            if (gFilePathCallback != null) {
                gFilePathCallback!!.onReceiveValue(null)
                gFilePathCallback = null
            }
            gFilePathCallback = filePathCallback
        }
        // 注册结果回调，只处理 REQUEST_FILE
        UTSAndroid.onAppActivityResult { requestCode: Int, resultCode: Int, intent: Intent? ->
            if (requestCode == REQUEST_FILE) {
                // The callback is taken and cleared before it is answered, so a repeated result
                // for REQUEST_FILE finds nothing to answer.
                withState(st) {
                    val cb = gFilePathCallback
                    gFilePathCallback = null
                    if (cb != null) {
                        // A cancelled pick or a missing intent is answered with null.
                        if (resultCode == Activity.RESULT_OK && intent != null) {
                            val list = UTSArray<Uri>()
                            // Both intent.data and every clipData item are collected, covering
                            // single and multiple picks. An empty list is reported as null.
                            val data = intent.data
                            if (data != null) list.push(data)
                            val clip = intent.clipData
                            if (clip != null) {
                                for (i in 0 until clip.itemCount) {
                                    val u = clip.getItemAt(i).uri
                                    if (u != null) list.push(u)
                                }
                            }
                            if (list.length > 0) cb.onReceiveValue(list.toTypedArray()) else cb.onReceiveValue(null)
                        } else {
                            cb.onReceiveValue(null)
                        }
                    }
                }
            }
        }
        return try {
            // startActivityForResult returns Unit, so the elvis branch runs only when no activity
            // is available.
            UTSAndroid.getUniActivity()?.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE)
                ?: run {
                    filePathCallback?.onReceiveValue(null)
                    withState(st) { gFilePathCallback = null }
                    return@onShowFileChooser false
                }
            true
        } catch (_: Exception) {
            // If the launch fails, the callback is answered with null and cleared, and false tells
            // WebView no chooser was shown.
            filePathCallback?.onReceiveValue(null)
            withState(st) { gFilePathCallback = null }
            false
        }
    }
}
