package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.Transition
import com.norbero.videshorts.service.FramePoint

import java.io.File

/**
 * One editable segment/shot of the preview.
 */
data class ShotItem(
    val order: Int,
    val hint: String,
    val type: ShotType,
    val movable: Boolean,
    val anchoredByRecipe: Boolean,
    val startMs: Long,
    val maxStartMs: Long,
    val durationMs: Long,
    val file: File,
    val prevEnd: FramePoint?,
    val nextStart: FramePoint?,
    private val recordedSlots: Int,
    val transition: Transition?,
    val soundOriginal: Float,
    val padMs: Long
) {
    /** Recorded length in slots. */
    val slots: Int get() = recordedSlots
}
