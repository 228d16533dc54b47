/*
 * A small documents provider for unit tests, kept in a docs folder under the app's private files
 * directory and registered with Robolectric under AUTHORITY, so that code using the Storage Access
 * Framework can query, create and open documents. Document ids map to files through file(): the id
 * "root" is the folder itself, and any other id is a path relative to it, with a leading "root/"
 * removed. createDocument builds a child id by appending the display name to the parent id, and
 * isChildDocument checks that same prefix. queryRoots and queryChildDocuments return cursors with
 * no rows.
 */
package uts.sdk.modules.metaFileSaver

import android.Manifest
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import java.io.File
import java.net.URLConnection
import org.robolectric.Robolectric

/** 系统一侧的文档提供者（SAF）：文档 id 即 files/docs 下的相对路径，"root" 为根目录 */
class TestDocumentsProvider : DocumentsProvider() {
    /**
     * Computed again on each access, and mkdirs runs every time, so the folder exists before any
     * file under it is created or opened.
     */
    val dir: File get() = File(context!!.filesDir, "docs").apply { mkdirs() }

    /**
     * Example: "root/a.txt" and "a.txt" both give docs/a.txt, and "root/sub/b" gives docs/sub/b.
     */
    fun file(documentId: String): File = if (documentId == "root") dir else File(dir, documentId.removePrefix("root/"))

    override fun onCreate(): Boolean = true

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(projection ?: arrayOf())

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor {
        val f = file(documentId)
        // With no projection the four columns filled below are used. With a projection, the
        // by-name add() of MatrixCursor's row builder ignores any column the cursor lacks.
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE))
        // The size is File.length, which is 0 for a missing file. The MIME type is guessed from
        // the extension and is null when the extension is unknown.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, f.name).add(Document.COLUMN_SIZE, f.length())
            .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else URLConnection.guessContentTypeFromName(f.name))
        return cursor
    }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection ?: arrayOf())

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        // createNewFile leaves an existing file as it is, so a duplicate name returns the same id
        // rather than a renamed one. mimeType is ignored.
        File(file(parentDocumentId), displayName).createNewFile()
        return "$parentDocumentId/$displayName"
    }

    /**
     * A pure string prefix test: "root/a" is a child of "root", but "rootx/a" is not, because the
     * slash is part of the prefix.
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String): Boolean = documentId.startsWith("$parentDocumentId/")

    /**
     * The mode string (for example "r" or "rw") is converted to ParcelFileDescriptor flags. The
     * cancellation signal is not used.
     */
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode))

    companion object {
        const val AUTHORITY = "uts.test.documents"

        // Builds and creates the provider with this ProviderInfo, which makes it reachable through
        // the content resolver under AUTHORITY, and returns the instance.
        fun register(): TestDocumentsProvider = Robolectric.buildContentProvider(TestDocumentsProvider::class.java).create(ProviderInfo().apply {
            authority = AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS; writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }).get()
    }
}
