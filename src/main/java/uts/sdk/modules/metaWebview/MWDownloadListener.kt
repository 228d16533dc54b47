/*
 * Reports a tab's downloads to the component as "download" events carrying the URL, headers, MIME
 * type and length. blob: URLs are not emitted and are instead passed to script run in the same
 * WebView.
 */
package uts.sdk.modules.metaWebview

import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.FrameLayout
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent

/** DownloadListener：抛 download 给客户页；blob: 交给注入的 JS 处理 */
class MWDownloadListener(
    private val comp: UTSComponent<FrameLayout>,
    private val tabId: String,
    private val wv: WebView
) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        // The blob: branch returns early, so no download event is sent for it.
        if (url.startsWith("blob:")) {
            wv.evaluateJavascript(blobDownloadJs(url), null)
            return
        }
        emit(comp, _uO(
            "type" to "download", "url" to url, "userAgent" to userAgent,
            "contentDisposition" to contentDisposition, "mimeType" to mimeType,
            "contentLength" to contentLength, "tabId" to tabId
        ))
    }
}
