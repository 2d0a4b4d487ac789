package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe

/**
 * The recut: the same recorded takes get planned against a different recipe, nothing is
 * re-recorded.
 */
object Recutter {

    data class Stats(val placed: Int, val padded: Int, val skipped: Int, val dropped: Int)

    /**
     * Rebuild the plan against [target] from the recordings of [source], in recording order.
     * Takes too short for their cut are skipped; takes with no row or no remaining slots are
     * dropped.
     */
    fun replan(source: MontagePlan, target: Recipe, maxSlots: Int): Pair<MontagePlan, Stats> {
        val cap = Slots.cap(target, maxSlots)
        val resolved = MontageRules.resolve(target.shots)
        val shots = mutableListOf<RecordedShot>()
        var skipped = 0
        var dropped = 0
        var budget = 0
        for (s in source.shots.sortedBy { it.order }) {
            val row = shots.size + 1
            val cut = resolved.getOrNull(row - 1)
            // Once the placed takes' slots reach the target's shot count, no slot remains, so
            // every later take is dropped.
            if (cut == null || budget >= target.shots.size) { dropped++; continue }
            if (s.recordedMs < cut.minUsableMs) { skipped++; continue }
            val sl = Slots.forRecording(target, s.recordedMs, cap, target.shots.size - budget)
            // The clip keeps the old raw name, falling back to the old order, because rows are
            // renumbered: source order 3 placed at row 2 still reads 3.mp4.
            shots += RecordedShot(row, s.recordedMs, s.rawSize, clip = s.clip ?: s.order.toString(),
                slots = sl, headMs = s.headMs, sound = s.sound)
            budget += sl
        }
        val plan = MontagePlan(target.id, shots, source.aspect, source.narration)
        val padded = MontagePlanner.specs(target, plan).count { it.window.padded }
        return plan to Stats(shots.size, padded, skipped, dropped)
    }
}
