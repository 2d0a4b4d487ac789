package com.norbero.videshorts.recipe

import com.norbero.videshorts.montage.BeatQuantizer

/**
 * One montage.
 *
 * Two forms:
 *
 *  - **authored** ([template] null): [shots] and their durations are taken at face value; the
 *    output length is the sum.
 *  - **open-ended** ([template] set): durations are derived at the chosen length via [expanded].
 */
data class Recipe(
    val id: String,
    val name: String,
    val aspect: Aspect,
    /** Named look from the app's built-in style presets. */
    val visualStyle: String?,
    val music: Music,
    val shots: List<Shot>,
    /** Open-ended body: the shots' shared template. Null in authored (fixed-duration) mode. */
    val template: ShotTemplate? = null,
    val draft: Boolean = false,
) {
    /** Open-ended: durations are derived by [expanded], not authored. */
    val openEnded: Boolean get() = template != null

    /** The open-ended slot in milliseconds; null otherwise or without a bpm. */
    val slotMs: Double? get() = template?.let { t -> music.beatMs?.let { it * t.beats } }

    /**
     * The sum of the shots' durations. For authored recipes this is the output length.
     */
    val montageDurationMs: Long get() = shots.sumOf { it.durationMs }

    /**
     * [order] is 1-based, so 0 or a value past the end gives null.
     */
    fun shot(order: Int): Shot? = shots.getOrNull(order - 1)

    /**
     * The montage at [maxShots] slots: each shot gets the template's beats at its
     * beat-quantised duration, attributes copied from the template. Identity on authored recipes.
     */
    fun expanded(maxShots: Int, fps: Int): Recipe {
        // Authored recipes are returned unchanged.
        val t = template ?: return this
        // Open-ended recipes throw IllegalStateException when the music has no bpm.
        val beatMs = music.beatMs ?: error("template requires music.bpm")
        // Every slot gets the same beat count, for example 4 beats × 500 ms = 2000 ms before
        // BeatQuantizer applies [fps].
        val beats = List(maxShots) { t.beats }
        val durations = BeatQuantizer.durations(beats, beatMs, fps)
        // Orders are renumbered from 1, and any existing shots are replaced.
        val expanded = durations.mapIndexed { i, ms ->
            Shot(
                order = i + 1,
                hint = t.hint,
                durationMs = ms,
                type = t.type,
                transition = t.transition,
                sound = t.sound,
            )
        }
        // [template] is kept, so the copy is still open-ended and can be expanded again.
        return copy(shots = expanded)
    }
}
