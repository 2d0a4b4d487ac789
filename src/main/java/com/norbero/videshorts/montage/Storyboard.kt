package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.TransitionType

import java.util.Locale

/**
 * The storyboard text shown for a recipe: a summary line and one row per
 * planned shot. All wording comes from the host through [Words].
 */
object Storyboard {
    /** Shot count, length and aspect in one line. */
    fun summary(recipe: Recipe, words: Words): String {
        val aspect = recipe.aspect.id
        return if (recipe.openEnded) {
            // A missing slot length shows as "0.0".
            words.openSummary(recipe.shots.size, sec((recipe.slotMs ?: 0.0).toLong())) + " · $aspect"
        } else {
            words.fixedSummary(recipe.shots.size, sec(recipe.montageDurationMs)) + " · $aspect"
        }
    }

    /**
     * One line for one planned shot: order, type, length, the transition and
     * sound where they apply, then how long to record.
     */
    fun line(cut: ShotCut, total: Int?, words: Words): String {
        val shot = cut.shot
        return buildList {
            add(words.shot(shot.order, total))
            add(words.type(shot.type))
            add(words.seconds(sec(shot.durationMs)))
            shot.transition?.let { add(words.transition(it.type, sec(it.durationMs))) }
            // Level 0.333 shows as 33; a mix without the original track shows no sound part.
            if (shot.sound.hasOriginal) add(words.sound(Math.round(shot.sound.original * 100)))
            add(words.record(sec(cut.targetMs)))
        }.joinToString(" · ")
    }

    /**
     * The checklist rows, one per shot with its status mark; an open-ended
     * recipe gives a single template row instead.
     */
    fun rows(
        recipe: Recipe,
        cuts: List<ShotCut>,
        words: Words,
        status: (Int) -> Status,
    ): List<Row> {
        if (recipe.openEnded) {
            // An open-ended recipe with no cuts gives no rows.
            val cut = cuts.firstOrNull() ?: return emptyList()
            // An open-ended recipe must carry a template; this throws otherwise.
            val template = recipe.template!!
            val line = words.template(
                words.type(template.type),
                sec(cut.shot.durationMs),
                template.beats,
                recipe.shots.size,
            )
            // A blank hint falls back to the recipe name.
            val motion = template.hint.ifBlank { recipe.name }
            // The single template row is always numbered 1.
            return listOf(Row(1, line, motion))
        }
        return cuts.map { cut ->
            val shot = cut.shot
            val mark = when (status(shot.order)) {
                // Marks carry their own trailing space; planned shots get no mark.
                Status.RECORDED -> "✓ "
                Status.NEXT -> "▶ "
                Status.PLANNED -> ""
            }
            // The total shown is the number of cuts passed in, not recipe.shots.
            Row(shot.order, mark + line(cut, cuts.size, words), shot.hint.ifBlank { recipe.name })
        }
    }

    /**
     * Locale.US keeps a dot as the decimal mark on any device; 2340 ms becomes "2.3".
     */
    private fun sec(ms: Long): String = "%.1f".format(Locale.US, ms / 1_000.0)

    enum class Status { RECORDED, NEXT, PLANNED }

    /** One checklist row. */
    data class Row(val order: Int, val title: String, val subtitle: String)

    /** Every word the lines use, worded by the host. */
    interface Words {
        fun type(type: ShotType): String
        fun seconds(value: String): String

        /** Order and, when known, how many shots there are. */
        fun shot(order: Int, total: Int?): String
        fun transition(type: TransitionType, seconds: String): String
        fun record(seconds: String): String

        /** Whole percents. */
        fun sound(percent: Int): String
        fun template(type: String, duration: String, beats: Int, shots: Int): String

        fun openSummary(shots: Int, slot: String): String
        fun fixedSummary(count: Int, duration: String): String
    }
}
