package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe
import java.io.File

/**
 * The full-montage strip ([StripCell]s) — every slot from the recipe, leftmost = oldest, followed by
 * the pending and empty slots.
 *
 * A null [MontagePlan.shot] slot renders a placeholder: NEXT for the pending slot ([next]),
 * EMPTY for every other one.
 */
object StripLayout {

    /** The strip's cells for [plan]/[recipe]. [next] is the pending slot's order; [slotsLeft] sizes the
     *  trailing EMPTY space of an open-ended recipe, laid out in cells of at most 16 slots. [dir] is
     *  where the shot files sit. */
    fun cells(
        recipe: Recipe, plan: MontagePlan, dir: File, next: Int, slotsLeft: Int,
    ): List<StripCell> {
        val byOrder = MontagePlanner.specs(recipe, plan).associateBy { it.order }
        // With no slot length, placeholders sized from it get zero duration.
        val slotMs = recipe.slotMs ?: 0.0
        val cells = mutableListOf<StripCell>()
        var t = 0L
        // Every added cell advances t by its duration, so each startMs is the sum of earlier
        // durations and cells must be added in strip order.
        fun cell(cell: StripCell) { cells += cell; t += cell.durationMs }

        // Shots in recorded order, then the pending slot, then the reserved empty slots.
        for (order in 1..plan.maxOrder) {
            val shot = plan.shot(order)
            val planned = recipe.shot(order)
            if (shot != null) {
                val spec = byOrder[order]
                val window = spec?.window
                // At least one slot wide, so no shot collapses to zero strip width.
                cell(StripCell(
                    kind = StripCell.Kind.SHOT, order = order, slots = shot.slots.coerceAtLeast(1),
                    startMs = t, durationMs = window?.durationMs ?: planned?.durationMs ?: 0,
                    file = File(dir, shot.rawName), frameMs = window?.startMs ?: 0,
                    transition = planned?.transition,
                    soundOriginal = (spec?.sound ?: planned?.sound)?.original ?: 0f,
                    padMs = window?.padMs ?: 0,
                ))
            } else {
                // A missing slot takes its planned duration, or one slot length when nothing is planned.
                cell(StripCell(
                    kind = slot(next, order), order = order, slots = 1,
                    startMs = t, durationMs = planned?.durationMs ?: Math.round(slotMs),
                    transition = planned?.transition,
                    soundOriginal = planned?.sound?.original ?: 0f,
                ))
            }
        }
        when {
            // Open-ended: the pending slot when it lies past the recorded ones, then the reserved EMPTY
            // space at the template's slot length.
            recipe.openEnded -> {
                // When next is at or below maxOrder, the loop above has already rendered it as
                // NEXT.
                if (next > plan.maxOrder) {
                    val shared = recipe.template
                    // Past the planned orders there is no per-shot plan, so the template supplies
                    // the transition and sound.
                    cell(StripCell(StripCell.Kind.NEXT, next, 1, t, Math.round(slotMs),
                        transition = shared?.transition, soundOriginal = shared?.sound?.original ?: 0f))
                }
                // One slot of slotsLeft is not laid out as EMPTY; with slotsLeft of 1 or less no
                // EMPTY cell is added.
                var rem = slotsLeft - 1
                while (rem > 0) {
                    // rem 37 gives cells of 16, 16 and 5 slots; at slotMs 1500.0 they last 24000,
                    // 24000 and 7500 ms.
                    val slots = minOf(rem, 16)
                    cell(StripCell(StripCell.Kind.EMPTY, order = 0, slots = slots, startMs = t,
                        durationMs = Math.round(slots * slotMs)))
                    rem -= slots
                }
            }
            // Closed recipe → the remaining planned slots (each its own, carrying its transition).
            else -> for (order in (plan.maxOrder + 1)..recipe.shots.size) {
                // The range is empty once maxOrder reaches the recipe's shot count; an unplanned
                // order gets zero duration.
                val planned = recipe.shot(order)
                cell(StripCell(slot(next, order), order, 1, t, planned?.durationMs ?: 0,
                    transition = planned?.transition, soundOriginal = planned?.sound?.original ?: 0f))
            }
        }
        return cells
    }

    /** A slot the pending panel targets renders NEXT; every other slot EMPTY. */
    private fun slot(next: Int, order: Int) =
        if (order == next) StripCell.Kind.NEXT else StripCell.Kind.EMPTY
}
