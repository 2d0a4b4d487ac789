// Stand-in for Android's MediaStore provider (part of the host, absent under Robolectric): rows
// inserted into any of its collections become real files under the app's cache folder, opened and
// listed as the platform's provider would. Tests install it with StandInMediaStore.install().
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

class StandInMediaStore : ContentProvider() {
    private class Row(val file: File, val values: ContentValues)

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values ?: ContentValues())
        val folder = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: uri.pathSegments.last()
        val file = File(File(root, folder), v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "item${rows.size}")
        file.parentFile!!.mkdirs()
        file.createNewFile()
        rows += Row(file, v)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(row(uri).file, ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        values?.let { row(uri).values.putAll(it) }
        return 1
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == MediaStore.MediaColumns.DATA) row(uri).file.path else row(uri).values.get(it) })
        }
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        if (row(uri).file.delete()) 1 else 0

    override fun getType(uri: Uri): String? = row(uri).values.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    private fun row(uri: Uri) = rows[ContentUris.parseId(uri).toInt() - 1]

    private val root get() = File(context!!.cacheDir, "mediastore")

    companion object {
        private val rows = ArrayList<Row>()

        /** Registers the provider for this test; returns the folder its files go to. */
        fun install(): File {
            rows.clear()
            val provider = Robolectric.setupContentProvider(StandInMediaStore::class.java, MediaStore.AUTHORITY)
            return provider.root
        }
    }
}
