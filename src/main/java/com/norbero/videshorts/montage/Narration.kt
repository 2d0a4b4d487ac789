package com.norbero.videshorts.montage

import kotlinx.serialization.Serializable

/** A narration audio clip to lay over the montage. */
@Serializable
data class Narration(
    val clip: String,
    val volume: Float = 1f,
    val startMs: Long = 0,
    val duckMusic: Float = 0.35f,
)
