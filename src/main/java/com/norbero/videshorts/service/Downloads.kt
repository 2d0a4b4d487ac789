/*
 * Both public functions feed into write and pass it a callback that fills the opened stream, so
 * text output and file copies share the same placement and naming logic.
 */
package com.norbero.videshorts.service

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.localized
import java.io.File
import java.io.OutputStream

/**
 * Writes files into the public Downloads folder, under an optional subfolder:
 * through MediaStore on Q and later, directly into the folder before.
 * Returns the path as shown to the user.
 */
object Downloads {
    fun writeText(context: Context, name: String, text: String, subdir: String? = null): String =
        write(context, name, "text/plain", subdir) { out -> out.write(text.toByteArray()) }

    /**
     * name defaults to the source file's name, while mime has to be given.
     */
    fun copy(context: Context, source: File, name: String = source.name, mime: String, subdir: String? = null): String =
        write(context, name, mime, subdir) { out -> source.inputStream().use { it.copyTo(out) } }

    private fun write(context: Context, name: String, mime: String, subdir: String?, stream: (OutputStream) -> Unit): String {
        // For example, subdir "logs" gives "Download/logs", and a null subdir gives just
        // "Download".
        val relative = listOfNotNull(Environment.DIRECTORY_DOWNLOADS, subdir).joinToString("/")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.RELATIVE_PATH, relative)
            }
            // insert returns null when MediaStore rejects the values, and this throws rather than
            // continuing without a target.
            val uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
                ?: error("MediaStore refused $name")
            // use closes the stream after the callback runs, and a null stream throws.
            resolver.openOutputStream(uri)?.use(stream) ?: error("cannot open $uri")
        } else {
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val dir = if (subdir != null) File(downloads, subdir) else downloads
            // The result of mkdirs is ignored, so a folder that could not be created shows up as
            // an exception from outputStream.
            dir.mkdirs()
            File(dir, name).outputStream().use(stream)
        }
        // The returned path starts with the localized folder label rather than the real path, for
        // example label/logs/report.txt, so it is only fit for display.
        return listOfNotNull(context.localized().getString(R.string.service_downloads_folder), subdir, name).joinToString("/")
    }
}
