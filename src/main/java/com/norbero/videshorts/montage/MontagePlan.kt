package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Aspect
import com.norbero.videshorts.recipe.Recipe
import kotlinx.serialization.Serializable

/**
 * The recorded shots for one recipe, saved as an editable plan, with an optional aspect
 * override and an optional narration track. Structural edits keep the shots sorted by slot
 * [RecordedShot.order].
 */
@Serializable
data class MontagePlan(
    val recipeId: String,
    val shots: List<RecordedShot> = emptyList(),
    val aspect: String? = null,
    /** Optional narration track; null means none. */
    val narration: Narration? = null,
) {
    /** The shot at slot [order], if present. */
    fun shot(order: Int): RecordedShot? = shots.firstOrNull { it.order == order }

    /** Set or clear the montage's [narration] track. Leaves every shot untouched. */
    fun withNarration(narration: Narration?): MontagePlan = copy(narration = narration)

    /** Highest shot order present, `0` for an empty plan. */
    val maxOrder: Int get() = shots.maxOfOrNull { it.order } ?: 0

    /** Template slots (`1..maxOrder`) with no shot -- the user's middle-shot gaps. */
    fun gaps(): List<Int> {
        val orders = shots.mapTo(mutableSetOf()) { it.order }
        // An empty plan gives the empty range 1..0, so there are no gaps.
        return (1..maxOrder).filter { it !in orders }
    }

    /** Output aspect, falling back to the recipe's default when none was chosen. */
    fun aspectOr(recipe: Recipe): Aspect =
        aspect?.let { Aspect.fromId(it) } ?: recipe.aspect

    /** Place [shot] at its slot, replacing any shot already there and keeping the plan sorted. */
    fun withShot(shot: RecordedShot): MontagePlan {
        // Unlike the structural edits, this does not fill a missing clip label.
        val kept = shots.filterNot { it.order == shot.order }
        return copy(shots = (kept + shot).sortedBy { it.order })
    }

    // ---------------------------------------------------------------------------------------
    // Structural edits. A "position" is 1-based; every result carries a `clip` label on each shot.
    // ---------------------------------------------------------------------------------------

    /** Remove the shot at [order], shifting later shots down by one. */
    fun withoutShot(order: Int): MontagePlan {
        // Labels are filled before shifting, so a shot keeps its old order number as its clip
        // label. Removing slot 2 turns shot 3 into order 2 with clip "3".
        val remaining = legacyClips()
            .filter { it.order != order }
            .map { if (it.order > order) it.copy(order = it.order - 1) else it }
        return copy(shots = remaining.sortedBy { it.order })
    }

    /** Insert [shot] at [order], shifting later shots up. The list becomes one shot longer. */
    fun inserted(order: Int, shot: RecordedShot): MontagePlan {
        val shifted = legacyClips().map { if (it.order >= order) it.copy(order = it.order + 1) else it }
        // The default label comes from the incoming shot's own order, not the insertion slot. A
        // shot with order 5 inserted at 2 gets clip "5".
        val placed = shot.copy(order = order, clip = shot.clip ?: shot.order.toString())
        return copy(shots = (shifted + placed).sortedBy { it.order })
    }

    /**
     * Move the shot at [from] so it ends at [to]. The shots between are shifted only when [to]
     * is already taken. No length change.
     */
    fun moved(from: Int, to: Int): MontagePlan {
        val clips = legacyClips()
        val moving = clips.firstOrNull { it.order == from } ?: return this
        // A missing [from] already returned this. A [to] past [maxOrder] is allowed and leaves a
        // gap at [from].
        if (from == to || to < 1) return this
        val rest = clips.filter { it.order != from }
        // When [to] is a gap, only the moving shot changes. When it is taken, the shots between
        // close up. Moving 1 to 3 with shots 2 and 3 present gives 2→1, 3→2, then the moved shot
        // at 3.
        val shifted = if (rest.none { it.order == to }) rest else rest.map { s ->
            when {
                from < to && s.order in (from + 1)..to -> s.copy(order = s.order - 1)
                from > to && s.order in to until from -> s.copy(order = s.order + 1)
                else -> s
            }
        }
        return copy(shots = (shifted + moving.copy(order = to)).sortedBy { it.order })
    }

    /** Set or clear the manual clip start for the shot at [order]. */
    fun withManualStart(order: Int, manualStartMs: Long?): MontagePlan =
        copy(shots = shots.map { s ->
            if (s.order == order) s.copy(manualStartMs = manualStartMs) else s
        })

    /** Set the unlocked flag for the shot at [order]. */
    fun withUnlocked(order: Int, unlocked: Boolean): MontagePlan =
        copy(shots = shots.map { s ->
            if (s.order == order) s.copy(unlocked = unlocked) else s
        })

    /** Set or clear the sound value for the shot at [order]. */
    fun withSound(order: Int, sound: Float?): MontagePlan =
        copy(shots = shots.map { s ->
            if (s.order == order) s.copy(sound = sound) else s
        })

    /** Fill a missing `clip` label from the shot's order; existing `clip` values are preserved. */
    private fun legacyClips(): List<RecordedShot> = shots.map { s -> s.copy(clip = s.clip ?: s.order.toString()) }
}
