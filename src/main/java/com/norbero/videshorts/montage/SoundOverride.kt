package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.SoundMix

/** The user's level decisions, applied on top of the template's mix. */
object SoundOverride {
    /**
     * A level change only moves the original track. Without an override the
     * template's mix stands; an override of 0 or less means [SoundMix.MUSIC_ONLY].
     * Otherwise the music keeps the template's level, or 0.5 when the template
     * had no original track.
     */
    fun effective(recipe: SoundMix, override: Float?): SoundMix = when {
        // Override 0.8 over a mix with an original keeps that mix's music level and sets the
        // original to 0.8.
        override == null -> recipe
        // Zero or negative switches to music-only instead of keeping the original at zero.
        override <= 0f -> SoundMix.MUSIC_ONLY
        else -> SoundMix(
            override,
            if (recipe.hasOriginal) recipe.music else 0.5f,
        )
    }

    /** Toggling music-only off must put a level back: the template's, or full. */
    fun toggled(recipe: SoundMix, current: SoundMix): Float =
        if (current.hasOriginal) 0f else recipe.original.takeIf { it > 0f } ?: 1f
}
