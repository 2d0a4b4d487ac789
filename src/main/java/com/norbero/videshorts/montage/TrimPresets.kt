package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.ShotType

/**
 * Trim presets per shot type: the head/tail trim in ms.
 */
object TrimPresets {
    /**
     * The when is exhaustive, so a new ShotType must get a preset here; only STATIC trims a tail.
     */
    fun of(type: ShotType): TrimPreset = when (type) {
        ShotType.STATIC -> TrimPreset(200L, 300L)
        ShotType.PAN_LEFT, ShotType.PAN_RIGHT -> TrimPreset(200L, 0L)
        ShotType.ZOOM_IN, ShotType.ZOOM_OUT -> TrimPreset(200L, 0L)
    }
}
