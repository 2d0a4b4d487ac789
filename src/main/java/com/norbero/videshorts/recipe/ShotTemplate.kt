package com.norbero.videshorts.recipe

/** One shot of a [Recipe]: how it looks, for how long, and how it sounds. */
data class ShotTemplate(
    /** What to fill this shot with. */
    val hint: String,
    val type: ShotType,
    /** Length in beats. */
    val beats: Int,
    /** Cut into the next shot; `null` for none. */
    val transition: Transition?,
    val sound: SoundMix,
    /** Optional cap on the slots this shot may take. */
    val maxSlots: Int?,
)
