package com.norbero.videshorts.montage

/**
 * How the music reaches the end of the montage.
 */
data class MusicFit(
    private val mode: FitMode,
    /** Extra loops to append. */
    val extraLoops: Int,
    /** Output length the montage wants. */
    val lengthMs: Long,
    /** Where the fade-out begins. */
    val fadeStartMs: Long,
    val fadeMs: Long,
    /** Length of the fade-in. */
    val fadeInMs: Long,
)
