package com.norbero.videshorts.service

import com.arthenica.ffmpegkit.FFprobeKit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [FFprobeKit] query [args] and returns its trimmed output, or "?" when there is
 * none.
 */
suspend fun probe(args: String): String = withContext(Dispatchers.IO) {
    // Blank output also maps to "?", so callers never receive an empty string.
    FFprobeKit.execute(args).output?.trim()?.takeIf { it.isNotEmpty() } ?: "?"
}
