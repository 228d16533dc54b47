// 示例：代替 uni-app 宿主的一环（不是测试，没有断言）。它在 Robolectric 上创建宿主的 Activity，交给替身，
// 把 Activity 收到的结果像宿主一样转交出去，再像页面一样调用每个插件的入口一次，打印每个回调的内容。
// 运行：mvn -B test -Pexample
package example

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorlavex.plugin.DorlavexModule
import com.taobao.weex.WXSDKInstance
import hpl.kivii.choosefile.ChooseFileModule
import hpl.kivii.choosefile.R
import hpl.kivii.choosefile.view.ChooseFileActivity
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import uts.sdk.modules.metaDatabase.DBInitOptionsJSONObject
import uts.sdk.modules.metaDatabase.DBInsertOptionsJSONObject
import uts.sdk.modules.metaDatabase.DBSelectOptionsJSONObject
import uts.sdk.modules.metaDatabase.MetaDatabaseByJs
import uts.sdk.modules.metaRecorder.requestPermissionByJs as requestRecordPermissionByJs
import uts.sdk.modules.metaFileSaver.FileSaveOptionsJSONObject
import uts.sdk.modules.metaFileSaver.MetaFileSaverByJs
import uts.sdk.modules.metaFileSelect.CheckPermissionOptionsJSONObject
import uts.sdk.modules.metaFileSelect.checkPermissionByJs
import uts.sdk.modules.metaRecorder.RecorderFrame
import uts.sdk.modules.metaRecorder.RecorderStartOptionsJSONObject
import uts.sdk.modules.metaRecorder.onErrorByJs
import uts.sdk.modules.metaRecorder.onFrameByJs
import uts.sdk.modules.metaRecorder.onStartByJs
import uts.sdk.modules.metaRecorder.onStopByJs
import uts.sdk.modules.metaRecorder.startByJs
import uts.sdk.modules.metaRecorder.stopByJs
import uts.sdk.modules.metaWebview.MetaWebviewComponent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** 宿主的 Activity：把收到的结果转给 UTS 插件的监听者与 Weex 模块 */
class HostActivity : Activity() {
    /**
     * Weex modules that receive each activity result after the UTS listeners, in the order they
     * were added. Every module sees every result, so each one must filter by its own request code,
     * as ChooseFileModule does with 1087.
     */
    val modules = mutableListOf<WXModule>()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // UTS plugin listeners get the result before any Weex module in the list does.
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
        for (m in modules) m.onActivityResult(requestCode, resultCode, data)
    }
}

@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Set at the start of run() and used by every plugin call after it, so run() must assign it
     * before anything else.
     */
    private lateinit var activity: HostActivity

    /** 宿主把页面的 JSON 选项转成插件的选项类 */
    private inline fun <reified T> parse(json: String): T = JSON.parseObject(json, T::class.java)

    /** 页面的 JS 回调：打印收到的内容（插件的结果类列出它的字段） */
    private fun print(name: String) = UTSCallback { args -> println("$name: " + args.joinToString { show(it) }); null }

    /**
     * Null, UTSJSONObject and Boolean values print through toString. Any other value prints only
     * the fields declared on its own class, each made accessible first. For example, an object
     * with fields a=1 and b="x" prints as {a=1, b=x}.
     */
    private fun show(v: Any?): String = if (v == null || v is UTSJSONObject || v is Boolean) v.toString()
        else v.javaClass.declaredFields.joinToString(", ", "{", "}") { f -> f.isAccessible = true; f.name + "=" + f.get(v) }

    /** Weex 模块的回调：打印并等待（服务可能在后台线程回调） */
    private fun weex(name: String): Pair<JSCallback, CountDownLatch> {
        val done = CountDownLatch(1)
        // The latch starts at 1, so the first invocation releases the waiter and any later
        // invocations change nothing.
        return JSCallback { println("$name: $it"); done.countDown() } to done
    }

    private fun await(done: CountDownLatch) {
        // Polls every 50 ms and idles the main looper between polls, so callbacks that plugins
        // post to the main thread get to run. There is no timeout: if the callback never comes,
        // this loop never ends.
        while (!done.await(50, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
    }

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume before it is handed to UTS
        // as the host activity.
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)

        // metaDatabase：建表、插入、查询
        MetaDatabaseByJs.initTableByJs(parse<DBInitOptionsJSONObject>("""
            {"databaseName": "example", "tableName": "notes",
             "fields": [{"name": "id", "type": "INTEGER", "primaryKey": true, "autoIncrement": true},
                        {"name": "title", "type": "VARCHAR", "maxLength": 50, "notNull": true}]}""")
            .apply { success = print("initTable"); fail = print("initTable") })
        // The row is parsed with fastjson, and its entries are spread into _uO as key-value pairs.
        val row = """{"title": "hello"}"""
        MetaDatabaseByJs.insertByJs(parse<DBInsertOptionsJSONObject>("""{"databaseName": "example", "tableName": "notes"}""")
            .apply { data = _uO(*JSON.parseObject(row).map { it.key to it.value }.toTypedArray()); success = print("insert"); fail = print("insert") })
        MetaDatabaseByJs.selectByJs(parse<DBSelectOptionsJSONObject>("""
            {"databaseName": "example", "tableName": "notes", "where": [{"key": "title", "op": "LIKE", "value": "h%"}]}""")
            .apply { success = print("select"); fail = print("select") })

        // metaFileSaver：把一段文本存为文件（在后台线程保存）
        val saved = CountDownLatch(1)
        MetaFileSaverByJs.saveFileByJs(parse<FileSaveOptionsJSONObject>("""{"source": "hello from the example", "fileName": "example"}""")
            .apply { success = UTSCallback { print("saveFile")(*it); saved.countDown() }; fail = UTSCallback { print("saveFile")(*it); saved.countDown() } })
        await(saved)

        // metaFileSelect：检查存储权限
        checkPermissionByJs(parse<CheckPermissionOptionsJSONObject>("{}").apply { success = print("checkPermission"); fail = print("checkPermission") })

        // metaRecorder：用户在系统弹窗里允许麦克风后请求权限，录音到第一帧再停止
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The permission was granted on the shadow application just before this call, so the
        // request runs with RECORD_AUDIO already granted.
        requestRecordPermissionByJs(print("recorder requestPermission"))
        val framed = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        onStartByJs(print("recorder onStart"))
        onErrorByJs(print("recorder onError"))
        onFrameByJs(UTSCallback {
            // Only the first frame's size is printed. Later frames still call countDown, which
            // does nothing once the count is zero.
            if (framed.count > 0) println("recorder first frame: " + (it[0] as RecorderFrame).byteLength + " bytes")
            framed.countDown(); null
        })
        onStopByJs(UTSCallback { print("recorder onStop")(); stopped.countDown() })
        startByJs(parse<RecorderStartOptionsJSONObject>("""{"sampleRate": 16000, "frameSize": 320}"""))
        await(framed)
        // The recorder is stopped only after a frame has arrived, and run() then waits for onStop
        // before it moves on.
        stopByJs()
        await(stopped)

        // metaWebview：宿主创建组件并放入页面，在标签页打开 data: 页面；Robolectric 的 WebView 不渲染，
        // 这里代替渲染引擎把进度与标题交给组件的 WebChromeClient
        val comp = MetaWebviewComponent(activity)
        comp.addEventListener { event, detail -> println("webview $event: $detail") }
        activity.setContentView(comp.view)
        comp.openTab("home", "data:text/html,<title>Example</title><p>hi</p>")
        val wv = comp.st.tabs[0].webView
        // Progress 30 and then 100 go to the component's WebChromeClient in that order, followed
        // by the title.
        for (p in listOf(30, 100)) shadowOf(wv).webChromeClient.onProgressChanged(wv, p)
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Example")

        // ChooseFileModule：设备上有外部存储，用户已允许访问全部文件；示例写入两个文件后打开选择页
        ShadowEnvironment.addExternalDir("sdcard")
        // MANAGE_EXTERNAL_STORAGE is set to MODE_ALLOWED for this app's uid and package.
        activity.getSystemService(AppOpsManager::class.java)!!.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            Process.myUid(), activity.packageName, AppOpsManager.MODE_ALLOWED)
        for (name in listOf("Download/readme.txt", "Pictures/photo.jpg")) {
            // Each file's content is its own relative name, so no file is empty.
            // FileScanUtils.scanFile skips zero-length files.
            File(Environment.getExternalStorageDirectory(), name).apply { parentFile!!.mkdirs(); writeText(name) }
        }
        val chooser = ChooseFileModule()
        chooser.mWXSDKInstance = WXSDKInstance(activity)
        activity.modules.add(chooser)
        val (chosen, chosenDone) = weex("chooseFile")
        // chooseFile stores this callback and starts ChooseFileActivity with request code 1087.
        // The options travel as a JSON string.
        chooser.chooseFile(JSON.parseObject("""{"extension": ["txt", "jpg"], "count": 1, "lan": "en"}"""), chosen)
        // 系统启动宿主请求的选择页，文件在后台加载完后打印标签与列表
        val started = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(ChooseFileActivity::class.java, started.intent).setup().get()
        val tabs = page.findViewById<RecyclerView>(R.id.rv_tabs)!!
        // Loading happens off the main thread, so this polls until the tab adapter holds at least
        // two items. There is no timeout. One more idle then runs any main-thread work still
        // queued before the views are read.
        while (tabs.adapter!!.itemCount < 2) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        ShadowLooper.idleMainLooper()
        // childCount counts only the views that are attached, not all adapter items.
        println("chooser tabs: " + (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.tv_tab)!!.text })
        val list = page.findViewById<RecyclerView>(R.id.rv_content)!!
        // mapNotNull drops children that have no tv_name view.
        println("chooser list: " + (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text })
        // 用户点选列表第一项并确定，系统把选择页的结果交回宿主
        list.getChildAt(0).performClick()
        page.findViewById<TextView>(R.id.tv_ok)!!.performClick()
        // This delivers the page's result to HostActivity.onActivityResult and from there to the
        // chooser. The chooser reports success only when the result code is 1087.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        await(chosenDone)

        // com.dorlavex.plugin：文字转图片，再把那张图转成 Base64
        val dorlavex = DorlavexModule()
        dorlavex.mWXSDKInstance = WXSDKInstance(activity)
        activity.modules.add(dorlavex)
        // Filled from the "msg" field of the textToImage result. imageToBase64 must wait for
        // imageDone, or it would receive the empty string.
        var imagePath = ""
        val (toImage, imageDone) = weex("textToImage")
        dorlavex.textToImage(JSON.parseObject("""
            {"title": "标题", "titleSize": 32, "titleMarginTop": 10, "titleMarginBottom": 10, "titleColor": "#000000",
             "text": "第一行\n第二行", "width": 400, "textSize": 24, "textColor": "#333333", "bgColor": "#FFFFFF",
             "crossPadding": 20, "verticalPadding": 20}""")) { imagePath = (it as JSONObject).getString("msg"); toImage.invoke(it) }
        await(imageDone)
        val (toBase64, base64Done) = weex("imageToBase64")
        // Only the first 120 characters are printed, followed by an ellipsis.
        dorlavex.imageToBase64(imagePath) { toBase64.invoke(it.toString().take(120) + "…") }
        await(base64Done)
    }
}
