package com.norbero.videshorts.montage

import kotlinx.serialization.Serializable

/**
 * One captured take: which timeline slot it fills, how long it was recorded, and how it gets cut.
 */
@Serializable
data class RecordedShot(
    // timeline slot this fills
    val order: Int,
    val recordedMs: Long,
    val rawSize: Long,
    // where to start cutting, in ms from the raw file start
    val manualStartMs: Long? = null,
    // name of the raw clip; null falls back to the order
    val clip: String? = null,
    // recording slots this take fills; 1 for an ordinary shot
    val slots: Int = 1,
    val headMs: Long = 0L,
    // per-shot sound override; null = the recipe default
    val sound: Float? = null,
    val unlocked: Boolean = false,
) {
    /** What this shot's raw is named on disk. */
    val rawName: String
        get() = "${clip ?: order}.mp4"
}
