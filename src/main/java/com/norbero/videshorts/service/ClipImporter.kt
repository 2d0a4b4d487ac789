package com.norbero.videshorts.service

import android.content.Context
import android.net.Uri
import com.norbero.videshorts.extension.copyTo
import java.io.File

/** Copies a picked Uri into app storage. */
object ClipImporter {
    /** Returns clip duration in ms, less 40 ms. */
    fun copy(context: Context, uri: Uri, raw: File): Long {
        uri.copyTo(context.contentResolver, raw)
        val dur = FrameExtractor.clipDurationMs(raw) ?: error("not a video")
        // A 5000 ms clip returns 4960. Clips of 40 ms or less give zero or a negative value.
        return dur - 40L
    }
}
