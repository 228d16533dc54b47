/*
 * Multi-tab WebView component plus shared helper functions. Each component keeps its tabs and
 * per-page state in an MWState. Module-level g* variables mirror that state only while withState
 * runs, so helpers can read and write it without a reference, and withState copies the values back
 * afterwards. Component methods that touch the current tab wrap their work in withState. The
 * blob-download script returns page data through prompt messages and splits large ones into
 * chunks.
 */
package uts.sdk.modules.metaWebview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.component.UTSComponent
import org.json.JSONObject

/** 文件选择的 requestCode */
const val REQUEST_FILE = 10086

/** 分包通道每片的最大字符数 */
const val CHUNK_SIZE = 512 * 1024

/** 一个标签页：id 与它的 WebView */
class TabHolder(val id: String, val webView: WebView)

// 当前绑定的组件状态（withState 期间有效），以及各客户端直接读写的 g* 值
private var gState: MWState? = null
/**
 * Mirrors of MWState fields. After the outermost withState ends they still hold the last bound
 * component's values, so they are meaningful only inside a block.
 */
var gCurrentId: String = ""
var gChunkId: String = ""
var gChunkBuf: String = ""
var gChunkTotal: Int = 0
var gChunkGot: Int = 0
var gFilePathCallback: ValueCallback<Array<Uri>>? = null
var gCustomView: View? = null
var gCustomViewCallback: WebChromeClient.CustomViewCallback? = null
var gOriginalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
var gFullscreen: Boolean = false

/**
 * Must copy exactly the same fields as saveState; a field added to one but not the other loses its
 * value between calls.
 */
private fun loadState(st: MWState) {
    gState = st
    gCurrentId = st.currentId
    gChunkId = st.chunkId
    gChunkBuf = st.chunkBuf
    gChunkTotal = st.chunkTotal
    gChunkGot = st.chunkGot
    gFilePathCallback = st.filePathCallback
    gCustomView = st.customView
    gCustomViewCallback = st.customViewCallback
    gOriginalOrientation = st.originalOrientation
    gFullscreen = st.fullscreen
}

private fun saveState(st: MWState) {
    st.currentId = gCurrentId
    st.chunkId = gChunkId
    st.chunkBuf = gChunkBuf
    st.chunkTotal = gChunkTotal
    st.chunkGot = gChunkGot
    st.filePathCallback = gFilePathCallback
    st.customView = gCustomView
    st.customViewCallback = gCustomViewCallback
    st.originalOrientation = gOriginalOrientation
    st.fullscreen = gFullscreen
}

/** 把 g* 绑定到该组件的 MWState 执行 block，结束后写回；嵌套调用时外层的状态先写回、结束后再绑定 */
fun withState(st: MWState, block: () -> Unit) {
    // Nesting example: when A's block calls withState(B), A's current g* values are saved into A
    // and B is loaded. After B's block, B is saved and A reloaded, so A continues with its own
    // values.
    val outer = gState
    if (outer != null) saveState(outer)
    loadState(st)
    try {
        block()
    } finally {
        // Runs even when block throws or leaves early through return@withState, so changes are
        // never lost.
        saveState(st)
        if (outer != null) loadState(outer) else gState = null
    }
}

/** 以组件事件把 payload 交给页面，事件名取 payload 的 type */
fun emit(comp: UTSComponent<FrameLayout>, payload: UTSJSONObject) {
    // The event name comes from the payload's type key and falls back to message when that key is
    // absent.
    comp.fireEvent(payload.getString("type") ?: "message", payload)
}

/** 当前标签页的 WebView（withState 内调用） */
fun currentWebView(): WebView? {
    // Null outside withState, because gState is cleared when the outermost block ends.
    val st = gState ?: return null
    // Looks up gCurrentId rather than st.currentId, because inside a block the global is the live
    // copy.
    return st.tabs.find { it.id == gCurrentId }?.webView
}

/** 进入 / 退出全屏（隐藏 / 显示系统栏） */
fun setFullscreen(activity: Activity, on: Boolean) {
    val window = activity.window
    // Android 11 and later use the insets controller, returning without change if the window has
    // none. While the bars are hidden, a swipe shows them temporarily.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val controller = window.insetsController ?: return
        if (on) {
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsets.Type.systemBars())
        } else {
            controller.show(WindowInsets.Type.systemBars())
        }
    } else {
        // Older versions use the deprecated flags; immersive sticky hides the bars again after a
        // swipe reveals them.
        @Suppress("DEPRECATION")
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }
}

/** 退出全屏视频（onShowCustomView 的逆过程，withState 内调用） */
fun hideCustomView() {
    // Returns at once when no custom view is shown, so a second call does nothing.
    val view = gCustomView ?: return
    (view.parent as? ViewGroup)?.removeView(view)
    view.keepScreenOn = false
    gCustomView = null
    val cb = gCustomViewCallback
    // The callback is cleared before it runs, so a call back into hideCustomView from inside it
    // finds no view and returns.
    gCustomViewCallback = null
    cb?.onCustomViewHidden()
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
        // Restores the orientation saved in gOriginalOrientation and brings back the system bars
        // before the tab's WebView is shown again.
        activity.requestedOrientation = gOriginalOrientation
        setFullscreen(activity, false)
    }
    currentWebView()?.visibility = View.VISIBLE
    gFullscreen = false
}

/**
 * blob: 下载：注入的 JS 读出 blob 转为 dataURL，经 prompt 桥以 download 消息发回；
 * 超过 CHUNK_SIZE 时按 mwmsgc: 分包，每片 {id, d, n}
 */
fun blobDownloadJs(url: String): String {
    // The URL is embedded through JSONObject.quote, so quotes or backslashes stay inside a valid
    // JS string literal. Chunk example: a 1,200,000-character message gives n =
    // ceil(1200000/524288) = 3 pieces of 524288, 524288 and 151424 characters. All pieces share
    // one id and each carries n.
    return "(function(){" +
        "var url=" + JSONObject.quote(url) + ";" +
        "var xhr=new XMLHttpRequest();" +
        "xhr.open('GET',url,true);" +
        "xhr.responseType='blob';" +
        "xhr.onload=function(){" +
        "var blob=xhr.response;" +
        "var reader=new FileReader();" +
        "reader.onloadend=function(){" +
        "var msg=JSON.stringify({type:'download',url:url,mimeType:blob.type,contentLength:blob.size,data:reader.result});" +
        "var size=" + CHUNK_SIZE + ";" +
        "if(msg.length<=size){prompt('mwmsg:'+msg);return;}" +
        "var id='c'+Date.now()+Math.random().toString(36).slice(2);" +
        "var n=Math.ceil(msg.length/size);" +
        "for(var i=0;i<n;i++){prompt('mwmsgc:'+JSON.stringify({id:id,d:msg.substr(i*size,size),n:n}));}" +
        "};" +
        "reader.readAsDataURL(blob);" +
        "};" +
        "xhr.send();" +
        "})();"
}

/** 多标签 WebView 组件：容器里每个标签页一个 WebView，只显示当前页 */
class MetaWebviewComponent(context: Context) : UTSComponent<FrameLayout>(context) {
    /**
     * Set in createView; calling any method before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var st: MWState

    override fun createView(): FrameLayout {
        val container = FrameLayout(context)
        // The container is kept in the state so tabs added later attach to it.
        st = MWState(container)
        return container
    }

    /** 在 id 的标签页打开 url（没有则新建），并切换到该页 */
    fun openTab(tabId: String, url: String) {
        withState(st) {
            // An existing tab is reused: its WebView just loads the new url in place.
            var holder = st.tabs.find { it.id == tabId }
            if (holder == null) {
                val wv = WebView(context)
                wv.settings.javaScriptEnabled = true
                // An empty userAgent means none was set, and the WebView keeps its default.
                if (st.userAgent != "") wv.settings.userAgentString = st.userAgent
                wv.webChromeClient = MWChromeClient(this, tabId, st)
                wv.webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                        // 每个页面开始时注入启动脚本
                        if (st.startupScript != "") view.evaluateJavascript(st.startupScript, null)
                    }
                }
                wv.setDownloadListener(MWDownloadListener(this, tabId, wv))
                wv.setOnLongClickListener(MWLongClickListener(this, tabId, wv))
                // Each tab fills the whole container; showTab decides which one is seen through
                // visibility, not stacking order.
                st.container.addView(wv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                holder = TabHolder(tabId, wv)
                st.tabs.push(holder)
            }
            holder.webView.loadUrl(url)
            showTab(tabId)
        }
    }

    /** 切换到 id 的标签页 */
    fun switchTab(tabId: String) {
        withState(st) {
            if (st.tabs.find { it.id == tabId } != null) showTab(tabId)
        }
    }

    /** 关闭 id 的标签页；关闭的是当前页时切到最后一个 */
    fun closeTab(tabId: String) {
        withState(st) {
            // Unknown ids are ignored.
            val holder = st.tabs.find { it.id == tabId } ?: return@withState
            st.container.removeView(holder.webView)
            // The WebView is destroyed after leaving the container, and the holder is then dropped
            // from the list.
            holder.webView.destroy()
            st.tabs.remove(holder)
            if (gCurrentId == tabId) {
                // Closing the current tab shows the last tab in the list: with tabs a, b, c and b
                // current, closing b shows c. Closing the only tab leaves no current id.
                if (st.tabs.length > 0) showTab(st.tabs[st.tabs.length - 1].id) else gCurrentId = ""
            }
        }
    }

    /** 在当前标签页执行 JS，返回值交给 callback（没有标签页时为 null） */
    fun evalJS(script: String, callback: ((String?) -> Unit)?) {
        withState(st) {
            val wv = currentWebView()
            if (wv == null) {
                // With no tab open, the callback gets null at once instead of waiting on JS.
                callback?.invoke(null)
                return@withState
            }
            wv.evaluateJavascript(script, MWJsCallback(callback))
        }
    }

    /** 设置 User-Agent（之后打开的页与已打开的页） */
    fun setUserAgent(ua: String) {
        // Runs outside withState because it touches only st and the WebViews, not the g* values.
        st.userAgent = ua
        for (t in st.tabs) t.webView.settings.userAgentString = ua
    }

    /** 设置每个页面开始时注入的启动脚本 */
    fun setStartupScript(script: String) {
        // Takes effect from the next page start in every tab, whether already open or opened
        // later.
        st.startupScript = script
    }

    // 只显示当前页（withState 内调用）
    private fun showTab(tabId: String) {
        // Writes the global, so it must run inside withState for the id to be saved back to st.
        gCurrentId = tabId
        for (t in st.tabs) t.webView.visibility = if (t.id == tabId) View.VISIBLE else View.GONE
    }
}
