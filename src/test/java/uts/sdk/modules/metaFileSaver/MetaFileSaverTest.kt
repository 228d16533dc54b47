/*
 * Robolectric tests call MetaFileSaverByJs with a data URL, plain text, an HTTP URL and blank or
 * escaping input, then check where the file lands and what the result reports. save waits on a
 * latch for two callbacks, success or fail plus complete, and asserts that complete received the
 * same object. Saved files go to a download folder under the app's external files directory. A
 * custom SAF tree is written through TestDocumentsProvider while a local copy is still kept.
 */
package uts.sdk.modules.metaFileSaver

import android.app.Activity
import android.provider.DocumentsContract
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaFileSaverTest {
    private lateinit var activity: Activity
    /**
     * Fixed PNG bytes used as the payload; the tests only compare bytes and sizes.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
    }

    /** 以回调形式保存，等待 success 或 fail 的结果，以及 complete 收到的同一结果 */
    private fun save(source: String, fileName: String? = null, customDir: String? = null): UTSJSONObject {
        // Two counts: one from success or fail and one from complete; the ten-second wait covers
        // saving that finishes on another thread.
        val done = CountDownLatch(2)
        var res: UTSJSONObject? = null
        var completed: Any? = null
        MetaFileSaverByJs.saveFileByJs(FileSaveOptionsJSONObject().apply {
            this.source = source; this.fileName = fileName; this.customDir = customDir
            success = UTSCallback { res = it[0] as UTSJSONObject; done.countDown() }
            fail = UTSCallback { res = it[0] as UTSJSONObject; done.countDown() }
            complete = UTSCallback { completed = it[0]; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // assertSame checks identity, so complete must receive the very object success or fail
        // received.
        assertSame(res, completed)
        return res!!
    }

    private fun data(res: UTSJSONObject) = res["data"] as UTSJSONObject

    /**
     * The folder every save is expected to write its local file into.
     */
    private val downloadDir get() = File(activity.getExternalFilesDir(null), "download")

    @Test
    fun base64PngBecomesPngInDownloadFolder() {
        // The image/png media type in the data URL decides the .png name, and the reported size
        // equals the decoded byte count.
        val res = save("data:image/png;base64," + Base64.getEncoder().encodeToString(png))
        assertEquals(200, res["code"])
        val file = File(data(res).getString("openPath")!!)
        assertEquals(downloadDir.canonicalPath, file.parentFile!!.canonicalPath)
        assertTrue(file.name.endsWith(".png"))
        assertEquals(png.size, data(res)["size"])
        assertArrayEquals(png, file.readBytes())
    }

    @Test
    fun textWithSpacesBecomesTxt() {
        // Text that is neither a URL nor a data URL is saved as-is, and the bare name note gets
        // .txt appended.
        val res = save("hello world 你好", fileName = "note")
        assertEquals("note.txt", data(res).getString("fileName"))
        assertEquals("hello world 你好", File(downloadDir, "note.txt").readText())
    }

    @Test
    fun httpUrlSavesServedBytes() {
        // 3000 bytes cycling through 0..250; port 0 lets the system choose a free port, and the
        // context serves the same body for any path under /files/.
        val body = ByteArray(3000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        server.start()
        try {
            // The query and fragment are dropped when the name is taken from the URL, so the
            // suffix comes out as pdf.
            val res = save("http://127.0.0.1:${server.address.port}/files/report.pdf?v=2#top")
            assertEquals("pdf", data(res).getString("suffix"))
            assertArrayEquals(body, File(data(res).getString("openPath")!!).readBytes())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun promiseFormResolvesAndRejects() = runBlocking {
        val res = MetaFileSaverByJs.saveFileAsyncByJs(FileSaveAsyncOptionsJSONObject().apply { source = "a b"; fileName = "p" }).await()
        assertEquals("文件保存成功", res.getString("msg"))
        // A whitespace-only source is rejected; in the promise form the failure msg becomes the
        // exception message.
        val err = runCatching { MetaFileSaverByJs.saveFileAsyncByJs(FileSaveAsyncOptionsJSONObject().apply { source = "  " }).await() }
        assertEquals("source 不能为空", err.exceptionOrNull()!!.message)
    }

    @Test
    fun emptySourceAndEscapingNameFail() {
        val empty = save("   ")
        assertEquals(44, empty["code"])
        assertEquals("source 不能为空", empty.getString("msg"))
        // A name that climbs out with ../ is refused, and no escape.txt appears in the parent of
        // the download folder.
        val escaping = save("some text", fileName = "../escape")
        assertTrue(escaping.getString("msg")!!.contains("文件名无效"))
        assertFalse(File(downloadDir.parentFile, "escape.txt").exists())
    }

    @Test
    fun customDirWritesThroughDocumentsProviderAndKeepsLocalCopy() {
        val provider = TestDocumentsProvider.register()
        val tree = DocumentsContract.buildTreeDocumentUri(TestDocumentsProvider.AUTHORITY, "root")
        val res = save("saved into SAF", fileName = "saf", customDir = tree.toString())
        assertEquals(200, res["code"])
        // filePath is the tree document URI for root/saf.txt, while the same text is also written
        // to the local download folder.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "root/saf.txt").toString(), data(res).getString("filePath"))
        assertEquals("saved into SAF", File(provider.dir, "saf.txt").readText())
        assertEquals("saved into SAF", File(downloadDir, "saf.txt").readText())
    }
}
