package com.norbero.videshorts.service

import com.arthenica.ffmpegkit.FFmpegSession

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Runs [n] [ffmpeg] sessions concurrently, command built per 1-based worker index. The
 * whole batch is cancelled together if the calling coroutine is.
 */
suspend fun parallelSessions(n: Int, command: (idx: Int) -> String): List<FFmpegSession> =
    coroutineScope {
        (1..n).map { idx -> async { ffmpeg(command(idx)) } }.awaitAll()
    }
