package com.norbero.videshorts.extension

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Display name of a content Uri (OpenableColumns.DISPLAY_NAME → lastPathSegment). */
fun Uri.displayName(resolver: ContentResolver): String? =
    resolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        if (c.moveToFirst()) c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { c.getString(it) }
        else null
    } ?: lastPathSegment

/** Streaming copy of the Uri's content into [file]. */
fun Uri.copyTo(resolver: ContentResolver, file: File) {
    // A null stream becomes an IllegalStateException. The target file is overwritten, not
    // appended.
    resolver.openInputStream(this)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    } ?: error("cannot open $this")
}
