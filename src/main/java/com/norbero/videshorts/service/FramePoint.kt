package com.norbero.videshorts.service

import java.io.File

/**
 * One frame to decode via [FrameExtractor.frameAt]: its [file] and [timeMs].
 */
data class FramePoint(
    val file: File,
    val timeMs: Long,
)
