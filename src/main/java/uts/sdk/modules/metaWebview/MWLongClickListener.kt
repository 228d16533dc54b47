/*
 * On a long press, reads the WebView's hit-test result and emits one event for an image, a link or
 * editable text, carrying the hit's extra string, the page URL and tabId. Any other hit type emits
 * nothing.
 */
package uts.sdk.modules.metaWebview

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent

/** OnLongClickListener：按 WebView.HitTestResult 派发 longPressImage/longPressText/longPressLink */
class MWLongClickListener(
    private val comp: UTSComponent<FrameLayout>,
    private val tabId: String,
    private val wv: WebView
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val hitResult = wv.hitTestResult
        val type = hitResult.type
        // A missing extra or page URL is sent as an empty string.
        val extra = hitResult.extra ?: ""
        val webUrl = wv.url ?: ""
        when (type) {
            // An image inside a link counts as an image, not a link.
            WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                emit(comp, _uO(
                    "type" to "longPressImage", "imgUrl" to extra, "webUrl" to webUrl, "tabId" to tabId
                ))
            }
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                emit(comp, _uO(
                    "type" to "longPressLink", "linkUrl" to extra, "webUrl" to webUrl, "tabId" to tabId
                ))
            }
            WebView.HitTestResult.EDIT_TEXT_TYPE -> {
                emit(comp, _uO(
                    "type" to "longPressText", "text" to extra, "webUrl" to webUrl, "tabId" to tabId
                ))
            }
            else -> {}
        }
        // return false：不消费事件，交给系统继续处理
        return false
    }
}
