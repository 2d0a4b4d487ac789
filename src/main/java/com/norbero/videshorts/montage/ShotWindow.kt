package com.norbero.videshorts.montage

/**
 * The part of a recording a shot uses, from [startMs] for [durationMs].
 * A positive [padMs] marks the window as padded.
 */
data class ShotWindow(
    val startMs: Long,
    val durationMs: Long,
    val padMs: Long = 0,
) {
    /**
     * Start 1200 ms with 3000 ms duration ends at 4200 ms.
     */
    val endMs: Long get() = startMs + durationMs
    val padded: Boolean get() = padMs > 0
}
