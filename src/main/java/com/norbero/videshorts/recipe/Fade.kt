package com.norbero.videshorts.recipe

/**
 * A music fade length. [Shot] resolves to the shot's own on-screen time.
 */
sealed class Fade {
    /** Match the shot's duration. */
    object Shot : Fade()

    /** Explicit milliseconds. */
    data class Millis(val ms: Long) : Fade()

    /** [shotMs] is the shot's on-screen duration. */
    fun resolve(shotMs: Long): Long = when (this) {
        is Shot -> shotMs
        is Millis -> ms
    }
}
