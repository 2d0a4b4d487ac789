package com.norbero.videshorts.service

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build

import java.io.File
import java.io.IOException

object FrameExtractor {

    /**
     * Duration in ms from the container's metadata tag, or null.
     */
    fun durationMs(file: File): Long? {
        val mmr = MediaMetadataRetriever()
        return try {
            mmr.setDataSource(file.path)
            // A missing or non-numeric tag yields null, but setDataSource failures still
            // propagate.
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } finally {
            // MediaMetadataRetriever gained close() at API 29, so older releases must call
            // release().
            if (Build.VERSION.SDK_INT >= 29) mmr.close() else mmr.release()
        }
    }

    /**
     * The frame at [timeMs], decoded through a one-off [FrameSeeker] with [maxSide] as
     * its size bound.
     */
    fun frameAt(file: File, timeMs: Long, maxSide: Int = 720): Bitmap =
        FrameSeeker(file).use { it.frameAt(timeMs, maxSide) }

    /** Decodes the frame at a [FramePoint]. */
    fun frameAt(point: FramePoint): Bitmap = frameAt(point.file, point.timeMs)

    /**
     * Duration in ms of the first video track whose format carries a `durationUs`, read
     * via MediaExtractor, or null.
     */
    @Throws(IOException::class)
    fun videoDurationMs(file: File): Long? {
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(file.path)
            (0 until ex.trackCount).firstNotNullOfOrNull { i ->
                val format = ex.getTrackFormat(i)
                // orEmpty makes a missing MIME fail the prefix check instead of throwing.
                val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                // Video tracks without a duration are skipped, so a later video track can still
                // supply one.
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_DURATION)) {
                    // The value is in microseconds, and integer division truncates, e.g. 2_499_999
                    // us becomes 2499 ms.
                    format.getLong(MediaFormat.KEY_DURATION) / 1000
                } else null
            }
        } finally {
            // Runs in finally, so the extractor is freed even when setDataSource throws.
            ex.release()
        }
    }

    /**
     * The MIME of the first video track, or null when there is none or the file can't be
     * read.
     */
    fun videoMime(file: File): String? {
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(file.path)
            (0 until ex.trackCount).firstNotNullOfOrNull { i ->
                ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
                    ?.takeIf { it.startsWith("video/") }
            }
        } catch (_: Exception) {
            // Any failure, including an unreadable file, reads as "no video track".
            null
        } finally {
            ex.release()
        }
    }

    /**
     * Whether the clip carries an audio track. Exceptions (an unreadable file) read as
     * "no audio".
     */
    fun hasAudio(file: File): Boolean {
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(file.path)
            (0 until ex.trackCount).any {
                ex.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
        } catch (_: Exception) {
            false
        } finally {
            ex.release()
        }
    }

    /**
     * Duration of [file] in ms: the [videoDurationMs] track duration, falling back to
     * [durationMs]'s metadata tag. Failures of either read as null.
     */
    fun clipDurationMs(file: File): Long? = runCatching { videoDurationMs(file) }.getOrNull()
        ?: runCatching { durationMs(file) }.getOrNull()

}
