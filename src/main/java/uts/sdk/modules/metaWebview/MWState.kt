/*
 * Plain holder of mutable fields for one WebView component, covering its tabs, chunk reassembly,
 * the pending file chooser and fullscreen state, with no logic of its own.
 */
package uts.sdk.modules.metaWebview

import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import io.dcloud.uts.UTSArray

/** WebView 组件的可变状态（标签页、分包缓冲、文件选择、全屏） */
class MWState(container: FrameLayout) {
    var container = container
    var tabs = UTSArray<TabHolder>()
    var currentId: String = ""
    var userAgent: String = ""
    var startupScript: String = ""
    /**
     * chunkId to chunkGot describe one chunked message in progress: its id, the text joined so
     * far, the expected piece count and the pieces received.
     */
    var chunkId: String = ""
    var chunkBuf: String = ""
    var chunkTotal: Int = 0
    var chunkGot: Int = 0
    /**
     * Null when no file-chooser result is pending.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Stays UNSPECIFIED until an orientation is saved.
     */
    var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var fullscreen: Boolean = false
}
