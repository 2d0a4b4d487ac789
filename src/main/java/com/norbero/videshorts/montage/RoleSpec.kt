package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.SoundMix
import com.norbero.videshorts.recipe.TransitionType

/** Each role's prescription for the shot it cuts to. */
data class RoleSpec(val bars: Double, val type: ShotType, val transition: TransitionType? = null, val transitionBeats: Int = 0, val sound: SoundMix)
