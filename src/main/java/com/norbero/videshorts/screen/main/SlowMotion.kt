package com.norbero.videshorts.screen.main

object SlowMotion {
    enum class Mode { OFF, STRETCH, HIGH_SPEED }

    /**
     * The range with the lowest top that still reaches 120 fps; when none
     * does, the range with the highest top.
     */
    fun highSpeedRange(ranges: List<IntRange>): IntRange? =
        ranges.filter { it.last >= 120 }.minByOrNull { it.last }
            ?: ranges.maxByOrNull { it.last }

    /**
     * The fastest fixed-fps range (min == max) of at least 60 fps, or null
     * when the camera offers none.
     */
    fun fastRange(ranges: List<IntRange>): IntRange? =
        ranges.filter { it.first == it.last && it.last >= 60 }
            .maxByOrNull { it.last }

    /** How many times [fps] exceeds 30 fps, never below 1. */
    fun factor(fps: Int): Int = (fps / 30).coerceAtLeast(1)

    /** OFF without a slow-down factor, STRETCH when stretching, HIGH_SPEED otherwise. */
    fun mode(factor: Int, stretch: Int): Mode = when {
        // Checked first, so stretch is ignored below 60 fps, where factor is 1.
        factor <= 1 -> Mode.OFF
        stretch > 1 -> Mode.STRETCH
        else -> Mode.HIGH_SPEED
    }

    /** Capture rate that gives [factor] against 30 fps. */
    fun captureFps(factor: Int) = factor * 30

}
