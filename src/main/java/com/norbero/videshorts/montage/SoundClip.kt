package com.norbero.videshorts.montage

/** One sound source in the mix. */
data class SoundClip(
    val input: String,
    val seekMs: Long,
    val durationMs: Long,
    val offsetMs: Long,
    val volume: Float,
    val fadeInMs: Long,
    val fadeOutMs: Long,
)
