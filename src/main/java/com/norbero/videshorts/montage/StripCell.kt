package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Transition
import java.io.File

/** one cell of the full-montage strip — a shot, the pending next slot, or an empty slot. */
data class StripCell(
    val kind: Kind,
    val order: Int,                 // 1-based shot order; 0 for an empty slot
    val slots: Int,                 // width in slot units
    val startMs: Long,              // cumulative offset in the concatenated montage
    val durationMs: Long,           // cell length (planned slot length, or the actual shot's montage slice)
    /** the shot's raw MP4 (null for NEXT/EMPTY). */
    val file: File? = null,
    /** that shot's montage slice start within [file]. */
    val frameMs: Long = 0,
    /** the long-press-locked shot. */
    val locked: Boolean = false,
    /** the transition INTO this cell. */
    val transition: Transition? = null,
    /** this shot's original-audio level — 0 when there is none. */
    val soundOriginal: Float = 0f,
    /** this shot's auto-pad synthetic freeze — 0 for an untouched shot. */
    val padMs: Long = 0,
) {
    /**
     * Exclusive end, equal to the next cell's startMs in the strip: startMs 1000 and durationMs
     * 2500 give 3500.
     */
    val endMs: Long get() = startMs + durationMs

    /**
     * Only SHOT cells carry a file; NEXT and EMPTY are placeholders.
     */
    enum class Kind { SHOT, NEXT, EMPTY }
}
