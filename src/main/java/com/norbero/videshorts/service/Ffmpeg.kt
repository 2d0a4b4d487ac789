package com.norbero.videshorts.service

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.norbero.videshorts.montage.FfmpegCommands

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Runs an [FFmpegKit] command, resuming with the session once it completes. If the
 * coroutine is cancelled, the native session is cancelled so it doesn't keep running
 * detached.
 */
suspend fun ffmpeg(command: String): FFmpegSession = suspendCancellableCoroutine { cont ->
    Timber.d("ffmpeg %s", command)
    // Completion can arrive after cancellation, and the isActive check skips resuming a
    // continuation that is no longer active.
    val session = FFmpegKit.executeAsync(command) { s ->
        if (cont.isActive) cont.resume(s)
    }
    // This needs the session ID, so it can only be registered after executeAsync returns.
    cont.invokeOnCancellation { FFmpegKit.cancel(session.sessionId) }
}

/**
 * [ffmpeg] that throws on a non-success return, naming the session's fail stack trace
 * or, failing that, the tail of FFmpeg's own output.
 */
suspend fun ffmpegOrThrow(command: String) {
    val session = ffmpeg(command)
    if (ReturnCode.isSuccess(session.returnCode)) return
    // Keeping only the last 2000 characters bounds the message size. When both are absent, the
    // message reads "null".
    val diag = session.failStackTrace ?: session.output?.takeLast(2000)
    throw RuntimeException("ffmpeg failed (${session.returnCode}): $diag")
}

/**
 * Counts video frames in [file] by running [FfmpegCommands.probeFrames] and parsing the
 * output with [FfmpegCommands.parseFrames]. Returns null when the file doesn't exist or
 * the count can't be read.
 */
suspend fun ffprobeFrames(file: File): Long? = withContext(Dispatchers.IO) {
    // Checked first so a missing file gives null without running a probe.
    if (!file.exists()) return@withContext null
    FfmpegCommands.parseFrames(FFprobeKit.execute(FfmpegCommands.probeFrames(file.path)).output)
}
