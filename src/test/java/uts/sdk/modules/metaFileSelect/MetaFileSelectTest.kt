/*
 * Robolectric tests that call the file-selection plugin's page entry points (checkPermissionByJs,
 * selectFileByJs, chooseDirectoryByJs) the way a page would. Each test hosts a plain Activity
 * through UTSAndroid.setUniActivity and passes options whose callbacks store their first argument
 * in result. It then takes the Intent the plugin started from the shadow activity and feeds a
 * reply back through UTSAndroid.dispatchActivityResult. TestFilesProvider serves the picked
 * content URIs from a shared folder, so the plugin can query names and sizes and copy the bytes.
 */
package uts.sdk.modules.metaFileSelect

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import java.io.File
import java.net.URLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 选择器交回的内容 URI 所属的提供者（另一个应用的文件）：content://uts.test.files/<文件名> */
class TestFilesProvider : ContentProvider() {
    /**
     * The test writes the files to be picked into files/shared before it hands out their URIs.
     */
    val dir: File get() = File(context!!.filesDir, "shared").apply { mkdirs() }

    override fun onCreate(): Boolean = true

    /**
     * The type is guessed from the extension of the last path segment: a.txt gives text/plain and
     * b.png gives image/png, which the test expects back in fileTypes.
     */
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.lastPathSegment)

    /**
     * Projection, selection and sort order are ignored. Every query returns one row holding the
     * display name and the byte length of the named file.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(uri.lastPathSegment!!, File(dir, uri.lastPathSegment!!).length()))
        }

    /**
     * Always opens the file read-only, whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MetaFileSelectTest {
    private lateinit var activity: Activity
    private var result: Any? = null
    /**
     * Used as both the success and the fail callback. It keeps only the first argument, so a test
     * tells success from failure by casting result to the type it expects.
     */
    private val callback = UTSCallback { result = it[0]; null }

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Reset so that a value left over from an earlier test cannot satisfy an assertion.
        result = null
    }

    @Test
    fun checkPermissionGrantsOnSdk35() {
        // The callback must run before checkPermissionByJs returns, because result is read with no
        // wait and cast to CheckPermissionResult.
        checkPermissionByJs(CheckPermissionOptionsJSONObject().apply { success = callback })
        assertTrue((result as CheckPermissionResult).granted)
    }

    @Test
    fun selectedFilesAreCopiedWithNamesSizesAndTypes() {
        // Registers the provider under the authority used by the URIs below, so the plugin's
        // content resolver reaches it.
        val provider = Robolectric.setupContentProvider(TestFilesProvider::class.java, "uts.test.files")
        File(provider.dir, "a.txt").writeText("alpha")
        // Twelve bytes with the values 0 to 11. Only the length is checked later.
        File(provider.dir, "b.png").writeBytes(ByteArray(12) { it.toByte() })
        // 复制在后台线程进行，回调不在主线程
        val done = CountDownLatch(1)
        var onMain: Boolean? = null
        // Records whether the callback ran on the main looper's thread, then releases the latch
        // the test thread blocks on below.
        val copied = UTSCallback { result = it[0]; onMain = Looper.getMainLooper().isCurrentThread; done.countDown() }
        selectFileByJs(SelectFileOptionsJSONObject().apply { multiple = true; success = copied; fail = copied })

        // The Intent the plugin started for a result. Its requestCode is needed to route the reply
        // back to the plugin.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val uris = listOf("a.txt", "b.png").map { Uri.parse("content://uts.test.files/$it") }
        // Multiple picks come back as ClipData items, one URI per item, rather than in
        // Intent.data. The item order is the order expected in the result arrays.
        val data = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, data)
        // Gives the background copy ten seconds, so a copy that never finishes fails the test
        // instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(false, onMain)

        val res = result as SelectFileResult
        assertEquals(_uA("a.txt", "b.png"), res.fileNames)
        // Sizes are Longs as File.length gives them: "alpha" is 5 bytes and b.png is 12.
        assertEquals(_uA<Number>(5L, 12L), res.fileSizes)
        assertEquals(_uA("text/plain", "image/png"), res.fileTypes)
        assertEquals("alpha", File(res.filePaths[0]).readText())
        assertEquals(12L, File(res.filePaths[1]).length())
        // The copies must land under the app's external files directory, not in the provider's
        // folder.
        assertTrue(res.filePaths[0].startsWith(activity.getExternalFilesDir(null)!!.path))
    }

    @Test
    fun chooseDirectoryGivesTreeUriAndCancelGives9010001() {
        // The same options object serves both picks, so each reply overwrites result.
        val options = SelectDirectoryOptionsJSONObject().apply { success = callback; fail = callback }
        chooseDirectoryByJs(options)
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // A cancelled picker with no data must reach fail with error code 9010001.
        UTSAndroid.dispatchActivityResult(cancelled.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(9010001, (result as SelectFileFail).errCode)

        chooseDirectoryByJs(options)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        // Tree URI for the document id "root" under TestDocumentsProvider's authority.
        val tree = DocumentsContract.buildTreeDocumentUri("uts.test.documents", "root")
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK,
            Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        assertEquals(tree.toString(), (result as SelectDirectoryResult).directoryUri)
        // single() requires exactly one persisted grant, and it must be for the tree URI.
        assertEquals(tree, activity.contentResolver.persistedUriPermissions.single().uri)
    }

    @Test
    fun cancelledFilePickGives9010001() {
        selectFileByJs(SelectFileOptionsJSONObject().apply { success = callback; fail = callback })
        // Even with no result Intent at all, the plugin must still answer through fail.
        UTSAndroid.dispatchActivityResult(shadowOf(activity).nextStartedActivityForResult.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(9010001, (result as SelectFileFail).errCode)
    }
}
