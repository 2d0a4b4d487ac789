package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Shot
import com.norbero.videshorts.recipe.ShotType

/**
 * Which neighbours make a move continuous.
 */
object MontageRules {
    /**
     * A match cut joins two shots of the same moving type.
     *
     * The move continues across the joint, so the handles a cut would
     * normally leave are not left over - they are spent, on both sides,
     * by running straight into the next shot.
     *
     * Two different types never match, even if both are moving.
     */
    fun isMatchCut(
        prev: ShotType,
        next: ShotType,
    ): Boolean = prev.isMoving && prev == next

    /**
     * Resolve trims for every position.
     *
     * Pure data in, data out: no files, no codec.
     */
    fun resolve(shots: List<Shot>): List<ShotCut> =
        shots.mapIndexed { i, shot ->
            val base = TrimPresets.of(shot.type)
            // The first shot never matches back and the last never matches forward; a matched side
            // keeps no handle.
            val matchPrev = i > 0 && isMatchCut(shots[i - 1].type, shot.type)
            val matchNext = i < shots.lastIndex && isMatchCut(shot.type, shots[i + 1].type)
            ShotCut(
                shot = shot,
                trimHeadMs = if (matchPrev) 0 else base.headMs,
                trimTailMs = if (matchNext) 0 else base.tailMs,
                headAnchored = matchPrev,
                tailAnchored = matchNext,
                // Read off the *next* shot: it describes how the cut
                // out of this one is made.
                tailExtMs = shots.getOrNull(i + 1)?.transition?.durationMs ?: 0L,
            )
        }
}
