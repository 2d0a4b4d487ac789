package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe

/**
 * Where a record pass stands in an episode that is already part planned: which shot the next
 * take is for and how many slots are left until the episode is finished.
 */
class SeriesCursor(
    private val recipe: Recipe,
    private val cuts: List<ShotCut>,
    private val plan: MontagePlan,
    /** The planned shot being re-shot, or `null` while recording forward. */
    private val editOrder: Int?,
) {
    /**
     * Fallbacks in order: the re-shot shot, then one past the highest planned shot while cuts
     * remain, then the first gap, then one past the end. Example: 5 cuts, maxOrder 5, gaps [2]
     * gives 2.
     */
    val recordOrder: Int
        get() = editOrder
            ?: (plan.maxOrder + 1).takeIf { it <= cuts.size }
            ?: plan.gaps().firstOrNull()
            ?: (cuts.size + 1)

    /** Slots still to fill, counting the slots of the shot being re-shot. */
    val slotsLeft: Int
        get() {
            val shot = editOrder?.let { plan.shot(it) }
            // A fixed recipe counts shots. An open-ended one counts slots, and each gap holds back
            // one slot.
            return if (!recipe.openEnded) {
                (cuts.size - plan.shots.size) + if (shot == null) 0 else 1
            } else {
                // Re-shooting hands back the shot's slots, or 1 when that order has no planned
                // shot yet.
                val freed = (editOrder?.let { shot?.slots ?: 1 } ?: 0)
                recipe.shots.size - MontagePlanner.slotsUsed(plan) - plan.gaps().size + freed
            }
        }

    val isComplete: Boolean get() = slotsLeft <= 0

    /** The shot the planner grid cues its player to. */
    val current: ShotCut?
        get() = if (slotsLeft > 0) cuts.getOrNull(recordOrder - 1) else null

    /** Where the grid starts scanning the player's preroll strip; zero while re-shooting or when
     *  no slots are left. */
    val stripNext: Int
        get() = if (slotsLeft <= 0 || editOrder != null) 0 else recordOrder

    /** Whether a join-previous take can be end-chained for the current shot. */
    val canJoin: Boolean
        get() = plan.shot(recordOrder - 1) != null

    fun status(order: Int): Storyboard.Status = when {
        // The shot being re-shot is excluded here, so it shows as NEXT while slots remain.
        plan.shot(order) != null && order != editOrder -> Storyboard.Status.RECORDED
        order == recordOrder && !isComplete -> Storyboard.Status.NEXT
        else -> Storyboard.Status.PLANNED
    }

    /**
     * The grid's (join, which shot) re-derived for the current shot. A head-anchored shot turns
     * join on unless it was already decided for this shot; join is off whenever it is not possible.
     */
    fun join(current: Boolean, decidedFor: Int?): Pair<Boolean, Int> {
        val order = recordOrder
        // Once join is decided for this order, the caller's choice stands, so head anchoring
        // cannot turn it back on.
        var join = if (decidedFor != order) current || cuts.getOrNull(order - 1)?.headAnchored == true
                   else current
        if (join && !canJoin) join = false
        return join to order
    }

    /** The head cut for the shot about to record. Zero when joining. */
    fun headMs(join: Boolean): Long = if (join) 0L else cuts.getOrNull(recordOrder - 1)?.trimHeadMs ?: 0

    /**
     * The hard stop for a take: its slots' worth plus the head and tail cuts and a margin, or the
     * shot's target plus a margin when the recipe has no slot length.
     */
    fun autoStopMs(cut: ShotCut, maxSlots: Int): Long {
        val slotMs = recipe.slotMs
        // Example: 2 slots of 3000 ms, head 500, tail 300 gives 6000 + 800 + 700 = 7500 ms.
        return if (slotMs != null) (maxSlots * slotMs + cut.trimHeadMs + cut.trimTailMs + 700).toLong()
               else cut.targetMs + 5_000
    }
}
