package com.norbero.videshorts.recipe

/**
 * At 120 bpm, [beatMs] is 60000 / 120 = 500 ms.
 */
data class Music(
    val file: String,
    val fadeIn: Fade,
    val fadeOut: Fade,
    val startMs: Long,
    /** The track's tempo, or null when unknown. */
    val bpm: Double?,
    /** Beats per bar. */
    val beatsPerBar: Int,
) {
    /** Milliseconds per beat, or null without a bpm. */
    val beatMs: Double? get() = bpm?.let { 60_000.0 / it }
}
