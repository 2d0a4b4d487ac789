package com.norbero.videshorts.service

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import java.io.Closeable
import java.io.File
import java.io.IOException

/** One retriever on [file] for many frames, each at most `maxSide` on its longer side. */
class FrameSeeker(file: File) : Closeable {
    private val mmr = MediaMetadataRetriever().apply { setDataSource(file.path) }

    fun frameAt(timeMs: Long, maxSide: Int): Bitmap {
        val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mmr.getScaledFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST, maxSide, maxSide)
        } else {
            mmr.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST)?.let {
                val scale = minOf(1f, maxSide.toFloat() / maxOf(it.width, it.height))
                Bitmap.createScaledBitmap(it, (it.width * scale).toInt(), (it.height * scale).toInt(), true)
            }
        }
        return frame ?: throw IOException("no frame at $timeMs ms")
    }

    override fun close() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mmr.close() else mmr.release()
    }
}
