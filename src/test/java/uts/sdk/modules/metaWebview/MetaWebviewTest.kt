/*
 * Robolectric tests for MetaWebviewComponent, a component holding several WebView tabs. Each test
 * creates the component in a plain Activity and opens tabs by id. It then calls the WebView's
 * callbacks directly through Robolectric's ShadowWebView: page start, progress, JS prompts,
 * downloads, long presses, file chooser, custom views and script evaluation. Everything the
 * component reports to the page arrives through addEventListener and is collected in events as
 * (name, detail) pairs, which the assertions inspect and clear between steps. Tab state is read
 * from comp.st.
 */
package uts.sdk.modules.metaWebview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MetaWebviewTest {
    private lateinit var activity: Activity
    private val events = mutableListOf<Pair<String, UTSJSONObject>>()

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        events.clear()
    }

    // 宿主创建组件、放入页面并监听它的事件
    private fun component(): MetaWebviewComponent {
        val comp = MetaWebviewComponent(activity)
        // Reading comp.view creates the component's view. Placing it in the activity gives the
        // WebViews a parent, which closeTab is later checked to remove.
        activity.setContentView(comp.view)
        // The detail is cast to UTSJSONObject, so an event with any other kind of detail fails the
        // test when it is fired.
        comp.addEventListener { e, d -> events.add(e to d as UTSJSONObject) }
        return comp
    }

    /**
     * Throws NoSuchElementException if no tab has that id.
     */
    private fun tab(comp: MetaWebviewComponent, id: String): WebView = comp.st.tabs.first { it.id == id }.webView

    private fun chrome(wv: WebView): WebChromeClient = shadowOf(wv).webChromeClient

    private fun prompt(wv: WebView, msg: String): Boolean =
        chrome(wv).onJsPrompt(wv, "https://a.test/", msg, "", JsPromptResult {})

    @Test
    fun tabsSwitchCloseAndProgress() {
        val comp = component()
        comp.setUserAgent("MW/1")
        comp.setStartupScript("window.mw=1")
        comp.openTab("a", "https://a.test/")
        comp.openTab("b", "https://b.test/")
        val a = tab(comp, "a")
        val b = tab(comp, "b")
        assertTrue(a.settings.javaScriptEnabled)
        assertEquals("MW/1", a.settings.userAgentString)
        assertEquals("https://a.test/", shadowOf(a).lastLoadedUrl)
        shadowOf(a).webViewClient.onPageStarted(a, "https://a.test/", null)
        // The startup script is evaluated when a page starts loading in the tab.
        assertEquals("window.mw=1", shadowOf(a).lastEvaluatedJavascript)
        // Opening a tab makes it current, so after b is opened, b is current.
        assertEquals("b", comp.st.currentId)

        chrome(a).onProgressChanged(a, 50)
        // Only the current tab's progress is reported, so a's 50 produces no event. Of b's values
        // 10, 12, 15, 100 and 40, only 12 is expected to be dropped.
        for (p in listOf(10, 12, 15, 100, 40)) chrome(b).onProgressChanged(b, p)
        assertEquals(listOf(10, 15, 100, 40), events.map { it.second["progress"] })
        assertTrue(events.all { it.first == "onProgressChanged" && it.second["tabId"] == "b" })

        events.clear()
        // Switching makes the chosen WebView VISIBLE and the other GONE, and progress events then
        // come only from a.
        comp.switchTab("a")
        assertEquals("a", comp.st.currentId)
        assertEquals(View.VISIBLE, a.visibility)
        assertEquals(View.GONE, b.visibility)
        chrome(a).onProgressChanged(a, 60)
        chrome(b).onProgressChanged(b, 90)
        assertEquals(listOf("a"), events.map { it.second["tabId"] })

        // Closing the current tab makes the remaining tab current, and the closed WebView is
        // destroyed and detached.
        comp.closeTab("a")
        assertEquals(listOf("b"), comp.st.tabs.map { it.id })
        assertEquals("b", comp.st.currentId)
        assertTrue(shadowOf(a).wasDestroyCalled())
        assertNull(a.parent)
    }

    @Test
    fun promptBridge() {
        val comp = component()
        comp.openTab("a", "https://a.test/")
        val wv = tab(comp, "a")
        // The mwmsg: prefix carries one JSON message. Its type field becomes the event name and
        // the whole object is the detail, so n is still present.
        assertTrue(prompt(wv, "mwmsg:{\"type\":\"hello\",\"n\":1}"))
        assertEquals("hello", events.single().first)
        assertEquals(1, events.single().second["n"])

        // 三片分包，期间另一个组件收到别的分片：各自的状态互不影响
        events.clear()
        // Reading view makes the second component build its view before the tab opens. No listener
        // is attached to it, and its chunk with id k2 must not mix into this component's k1
        // message.
        val other = MetaWebviewComponent(activity).apply { view; openTab("x", "https://x.test/") }
        val json = "{\"type\":\"big\",\"v\":\"0123456789\"}"
        // Splits the 31-character JSON into chunks of 10, 10 and 11 characters. Each chunk carries
        // id k1 and the total count n=3.
        val parts = listOf(json.substring(0, 10), json.substring(10, 20), json.substring(20))
        for ((i, p) in parts.withIndex()) {
            assertTrue(prompt(wv, "mwmsgc:" + org.json.JSONObject().put("id", "k1").put("d", p).put("n", 3)))
            if (i == 0) prompt(tab(other, "x"), "mwmsgc:{\"id\":\"k2\",\"d\":\"{\",\"n\":2}")
            // No event may appear until all three k1 chunks have arrived.
            if (i < 2) assertTrue(events.isEmpty())
        }
        assertEquals("big", events.single().first)
        assertEquals("0123456789", events.single().second["v"])

        events.clear()
        // Malformed JSON after the prefix is still handled (true) but yields no event.
        assertTrue(prompt(wv, "mwmsg:{bad"))
        assertTrue(events.isEmpty())
        // A prompt with neither prefix is not handled (false).
        assertFalse(prompt(wv, "你的名字？"))
    }

    @Test
    fun downloadsAndLongPress() {
        val comp = component()
        comp.openTab("a", "https://a.test/p")
        val wv = tab(comp, "a")
        val dl = shadowOf(wv).downloadListener
        // An ordinary URL download becomes a download event, with url and contentLength taken from
        // the listener's arguments.
        dl.onDownloadStart("https://a.test/f.zip", "UA", "attachment", "application/zip", 12L)
        val d = events.single()
        assertEquals("download", d.first)
        assertEquals("https://a.test/f.zip", d.second["url"])
        assertEquals(12L, d.second["contentLength"])

        events.clear()
        // A blob: URL fires no event directly. Instead the component evaluates a script that
        // contains the URL, the mwmsgc: prefix and a 'download' type, so the data is expected back
        // through the chunked prompt channel.
        dl.onDownloadStart("blob:https://a.test/1-2", "UA", "", "", 0L)
        assertTrue(events.isEmpty())
        // Removes escaping of slashes, since the URL may be written into the script with / escaped
        // as \/.
        val js = shadowOf(wv).lastEvaluatedJavascript.replace("\\/", "/")
        assertTrue(js.contains("\"blob:https://a.test/1-2\"") && js.contains("mwmsgc:") && js.contains("'download'"))

        val cases = listOf(
            Triple(WebView.HitTestResult.IMAGE_TYPE, "longPressImage", "imgUrl"),
            Triple(WebView.HitTestResult.SRC_ANCHOR_TYPE, "longPressLink", "linkUrl"),
            Triple(WebView.HitTestResult.EDIT_TEXT_TYPE, "longPressText", "text"),
        )
        // Each hit-test type maps to its own event and detail key. The extra string "x" plus the
        // type, and the URL the tab was opened with, must both come back in the detail.
        for ((type, event, key) in cases) {
            events.clear()
            shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(type, "x$type"))
            shadowOf(wv).onLongClickListener.onLongClick(wv)
            assertEquals(event, events.single().first)
            assertEquals("x$type", events.single().second[key])
            assertEquals("https://a.test/p", events.single().second["webUrl"])
        }
    }

    @Test
    fun fileChooser() {
        val comp = component()
        comp.openTab("a", "https://a.test/")
        val wv = tab(comp, "a")
        // createIntent returns a GET_CONTENT intent for images, the same action the started
        // activity is checked for.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val got = mutableListOf<List<Uri>?>()
        // Records each delivery and turns a null array into null, so got shows both picks and
        // cancellations.
        val cb = ValueCallback<Array<Uri>> { got.add(it?.toList()) }

        assertTrue(chrome(wv).onShowFileChooser(wv, cb, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(REQUEST_FILE, started.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val uri = Uri.parse("content://a/1")
        UTSAndroid.dispatchActivityResult(REQUEST_FILE, Activity.RESULT_OK, Intent().setData(uri))
        // One picked URI returned in Intent.data is delivered as a one-element array.
        assertEquals(listOf<List<Uri>?>(listOf(uri)), got)

        got.clear()
        assertTrue(chrome(wv).onShowFileChooser(wv, cb, params))
        // A cancel with no data must still answer the pending callback, with null.
        UTSAndroid.dispatchActivityResult(REQUEST_FILE, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<List<Uri>?>(null), got)

        // 没有 Activity 时以 null 回调，下次选择不再回调它
        got.clear()
        UTSAndroid.setUniActivity(null)
        assertFalse(chrome(wv).onShowFileChooser(wv, cb, params))
        UTSAndroid.setUniActivity(activity)
        assertTrue(chrome(wv).onShowFileChooser(wv, cb, params))
        // got holds only the null from the call made without an activity. The picker started by
        // the next call is never answered in this test.
        assertEquals(listOf<List<Uri>?>(null), got)
    }

    @Test
    fun fullscreenShowAndExit() {
        val comp = component()
        comp.openTab("a", "https://a.test/")
        val wv = tab(comp, "a")
        val video = View(activity)
        var hidden = 0
        // The lambda is the custom view callback. Its call count is checked after hiding.
        chrome(wv).onShowCustomView(video) { hidden++ }
        assertEquals(true, events.single().second["fullscreen"])
        assertEquals("fullscreen", events.single().first)
        // Showing attaches the custom view to the window's decor view, hides the WebView and
        // forces landscape orientation.
        assertSame(activity.window.decorView, video.parent)
        assertEquals(View.GONE, wv.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        events.clear()
        chrome(wv).onHideCustomView()
        assertEquals(false, events.single().second["fullscreen"])
        // Hiding reverses each step: the view is detached, the callback fires once, the WebView
        // shows again and orientation goes back to unspecified.
        assertNull(video.parent)
        assertEquals(1, hidden)
        assertEquals(View.VISIBLE, wv.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun evalJsGivesValue() {
        val comp = component()
        comp.openTab("a", "https://a.test/")
        comp.openTab("b", "https://b.test/")
        var value: String? = null
        // evalJS targets the current tab, which is b because b was opened last.
        comp.evalJS("document.title") { value = it }
        val shadow = shadowOf(tab(comp, "b"))
        assertEquals("document.title", shadow.lastEvaluatedJavascript)
        // The WebView reports a JSON-encoded result, and the callback must receive that string,
        // quotes included, unchanged.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"B\"")
        assertEquals("\"B\"", value)
    }
}
