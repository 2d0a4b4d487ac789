package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe

/** Slot counting for recordings. */
object Slots {
    /** The user's "clips per recording" knob, defaulted and bounded. */
    fun setting(pref: String?): Int = (pref?.toIntOrNull() ?: 2).coerceIn(1, 16)

    /** A recipe's own ceiling overrides the preferred count. */
    fun cap(recipe: Recipe, setting: Int): Int = recipe.template?.maxSlots ?: setting

    /** Each recording yields at least its first slot, however long it ran. */
    fun forRecording(recipe: Recipe, recordedMs: Long, cap: Int, free: Int): Int {
        // Without a slot length, a recording fills exactly one slot.
        val slotMs = recipe.slotMs ?: return 1
        // 7000 ms over 3000 ms slots gives 2, then capped by cap and free; free of 0 or less still
        // allows 1.
        return (recordedMs / slotMs).toInt().coerceIn(1, minOf(cap, free.coerceAtLeast(1)))
    }
}
