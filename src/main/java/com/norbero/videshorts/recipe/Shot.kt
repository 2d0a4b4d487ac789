package com.norbero.videshorts.recipe

/** One shot of a recipe: order, hint, duration, motion type, transition and sound mix. */
data class Shot(
    val order: Int,
    val hint: String,
    val durationMs: Long,
    val type: ShotType,
    val transition: Transition?, // null when there is none
    val sound: SoundMix,         // per-shot audio mix
)
