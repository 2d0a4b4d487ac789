package com.norbero.videshorts.recipe

/** Volumes of the clip's original sound and of the music for a shot. */
data class SoundMix(val original: Float = 0f, val music: Float = 1f) {
    val hasOriginal: Boolean get() = original > 0f
    /**
     * Any music volume below 1, including zero, counts as ducked.
     */
    val ducked: Boolean get() = music < 1f

    companion object {
        /** The clip is mute and the music plays at full volume. */
        val MUSIC_ONLY = SoundMix()
    }
}
