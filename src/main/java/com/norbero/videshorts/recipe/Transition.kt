package com.norbero.videshorts.recipe

/** How a shot dissolves into the next. */
data class Transition(val type: TransitionType, val durationMs: Long)
