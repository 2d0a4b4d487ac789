package com.norbero.videshorts.montage

/**
 * Pins a [ShotCut] to a part of the recording.
 */
object WindowPlanner {
    /** The latest moment [cut] can start at: the clip must still fill the shot. */
    fun maxStartMs(cut: ShotCut, recordedMs: Long): Long = recordedMs - cut.minRecordedMs

    /**
     * Picks the window for [cut] in a [recordedMs] recording.
     *
     *  - Head-anchored cuts start at 0.
     *  - Movable cuts start at [manualStartMs] when one is given.
     *  - Otherwise the window starts at [headMs].
     *
     * Starts are clamped to the feasible range. A recording too short for the shot plays out
     * with a still hold for the missing time instead.
     */
    fun window(cut: ShotCut, recordedMs: Long, manualStartMs: Long?, headMs: Long): ShotWindow {
        val durationMs = cut.shot.durationMs
        val latest = maxStartMs(cut, recordedMs)
        // If the recording is shorter than the clip needs, it starts at 0 and the shortfall
        // becomes a still hold. With 3000 ms needed and 2000 ms recorded, the hold is 1000 ms.
        if (latest < 0) return ShotWindow(0, durationMs, -latest)
        // Head anchoring overrides any manual placement.
        val startMs = if (cut.headAnchored) {
            0L
        } else if (manualStartMs != null && cut.movable) {
            // The user's placement, snapped to the feasible range.
            manualStartMs.coerceIn(0, latest)
        } else {
            // Here latest is at least 0, so the range is valid.
            headMs.coerceIn(0, latest)
        }
        return ShotWindow(startMs, durationMs)
    }
}
