package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Shot
import com.norbero.videshorts.recipe.Transition

/**
 * One planned shot: the recipe shot, what its take is cut to, and which of its ends are anchored.
 */
data class ShotCut(
    val shot: Shot,
    val trimHeadMs: Long,
    val trimTailMs: Long,
    val headAnchored: Boolean,
    private val tailAnchored: Boolean,
    /** Extra length the take needs past the shot's body, kept apart from the tail cut. */
    val tailExtMs: Long,
) {
    /** Whether neither end is anchored. */
    val movable: Boolean get() = !headAnchored && !tailAnchored

    /** The shot's own transition. */
    val transition: Transition? get() = shot.transition

    /** The least the take should run: the body plus the tail extension. */
    val minRecordedMs: Long get() = shot.durationMs + tailExtMs

    /** Shortest take that is still usable: half the shot's duration. */
    val minUsableMs: Long get() = shot.durationMs / 2

    /** Full length of the take to record, head and tail cuts included. */
    val targetMs: Long get() = trimHeadMs + shot.durationMs + tailExtMs + trimTailMs
}
