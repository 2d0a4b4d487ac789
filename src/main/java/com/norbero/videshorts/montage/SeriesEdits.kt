package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.SoundMix

/**
 * The pure half of a series edit: a plan in and a plan out, plus the range of shot orders whose
 * nodes have to be rebound.
 */
object SeriesEdits {
    class Change(val plan: MontagePlan, /** Shot nodes to rebind, by order. */ val stale: IntRange)

    fun delete(plan: MontagePlan, order: Int) = change(plan, plan.withoutShot(order), order)

    /** Put a shot back at [order]. Everything from there on rebinds, since later shots shift. */
    fun restore(plan: MontagePlan, order: Int, shot: RecordedShot): Change =
        change(plan, plan.inserted(order, shot), order)

    /** Moving shifts the shots between the two positions, so those nodes rebind. */
    fun move(plan: MontagePlan, from: Int, to: Int) = Change(plan.moved(from, to), minOf(from, to)..(maxOf(from, to) + 1))

    /**
     * Swap a planned shot's take for a new recording; `null` when there is no shot at [order] or
     * the take is too short to use. The offset is cleared and the extra time reset.
     *
     * Only the shot's own node rebinds when its slot count is unchanged.
     */
    fun replace(
        plan: MontagePlan, recipe: Recipe, cut: ShotCut, order: Int,
        clip: String, recordedMs: Long, rawSize: Long, cap: Int,
    ): Change? {
        val old = plan.shot(order) ?: return null
        if (recordedMs < cut.minUsableMs) return null

        /**
         * The old shot's slots count as free again, and at least one, so a zero-slot shot still
         * frees one. Example: 10 slots, 7 used, old 2 gives 5.
         */
        val free = recipe.shots.size - MontagePlanner.slotsUsed(plan) + old.slots.coerceAtLeast(1)
        val slots = Slots.forRecording(recipe, recordedMs, cap, free)
        val next = plan.withShot(
            old.copy(
                recordedMs = recordedMs, rawSize = rawSize, manualStartMs = null, clip = clip, slots = slots,
                headMs = 0,
            ),
        )
        /**
         * A changed slot count shifts later shots, so everything from this order on rebinds.
         */
        return if (slots == old.slots) Change(next, order..order) else change(plan, next, order)
    }

    class Sound(val plan: MontagePlan, /** The toggled shot's new level. */ val level: Float)

    /** Toggle a shot between the recipe mix and muted. */
    fun toggleSound(plan: MontagePlan, order: Int, recipe: SoundMix, current: SoundMix): Sound {
        val level = SoundOverride.toggled(recipe, current)
        return Sound(plan.withSound(order, level), level)
    }

    /**
     * The range ends one past the larger last order, so a node left past the end also rebinds.
     * Example: deleting shot 3 of 5 gives 3..6.
     */
    private fun change(before: MontagePlan, after: MontagePlan, from: Int) =
        Change(after, from..(maxOf(before.maxOrder, after.maxOrder) + 1))
}
