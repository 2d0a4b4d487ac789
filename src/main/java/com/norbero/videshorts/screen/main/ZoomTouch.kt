package com.norbero.videshorts.screen.main

/**
 * Held in MainViewModel.zoomTouch, which starts as null.
 */
data class ZoomTouch(
    /** Anchor point of the zoom touch. */
    val anchorX: Float,
    val anchorY: Float,
    val dpUp: Float,
)
