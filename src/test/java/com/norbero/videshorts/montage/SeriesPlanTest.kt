/*
 * Checks a series as the recording screen builds it: record folds takes into a plan, and each take
 * reads a fresh SeriesCursor over the plan so far for its order, slot count and head trim. The
 * tests then check the cursor's state and MontagePlanStore's saved sessions. They also check what
 * SeriesEdits returns as the new plan and the positions left stale, and how Recutter spreads one
 * recipe's takes over another's slots. The companion supplies the bundled basic recipe and an
 * open-ended beat recipe expanded to six slots.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeParser
import com.norbero.videshorts.recipe.SoundMix
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** A series as the recording screen keeps it: takes into a plan, the plan saved per session, edits, recut. */
class SeriesPlanTest {
    @get:Rule val tmp = TemporaryFolder()


    /** Records [takes] (their lengths in ms) forward, each into the cursor's next slot. */
    private fun record(recipe: Recipe, takes: List<Long>, setting: String? = null): MontagePlan {
        val cuts = MontageRules.resolve(recipe.shots)
        // A null setting leaves the cap to the recipe; the test at the end of
        // openEndedTakesFillSlotsUpToTheCap passes "2" to cap an uncapped recipe.
        val cap = Slots.cap(recipe, Slots.setting(setting))
        // Each fold step sees every earlier take, so the cursor's recordOrder and slotsLeft move
        // on one take at a time.
        return takes.fold(MontagePlan(recipe.id)) { plan, ms ->
            val cursor = SeriesCursor(recipe, cuts, plan, null)
            val slots = Slots.forRecording(recipe, ms, cap, cursor.slotsLeft)
            // headMs(false) is the cut's own trimHeadMs, as asserted below, not the 0 of an
            // unlocked head.
            plan.withShot(RecordedShot(cursor.recordOrder, ms, ms * 10, slots = slots, headMs = cursor.headMs(false)))
        }
    }

    @Test
    fun takesFillTheSeriesAndTheStoreKeepsItsSessions() {
        val recipe = basic()
        val cuts = MontageRules.resolve(recipe.shots)
        // Each take is exactly its shot's targetMs, so none is padded or short.
        val plan = record(recipe, cuts.take(3).map { it.targetMs })
        assertEquals(listOf(1, 2, 3), plan.shots.map { it.order })
        assertEquals(listOf(200L, 200L, 200L), plan.shots.map { it.headMs })
        val cursor = SeriesCursor(recipe, cuts, plan, null)
        assertEquals(4, cursor.recordOrder)
        // Five shots in basic minus three recorded leaves two slots.
        assertEquals(2, cursor.slotsLeft)
        assertEquals(listOf(Storyboard.Status.RECORDED, Storyboard.Status.NEXT, Storyboard.Status.PLANNED), listOf(3, 4, 5).map(cursor::status))
        assertTrue(cursor.canJoin)
        assertEquals(0L to cuts[3].trimHeadMs, cursor.headMs(true) to cursor.headMs(false))
        // Recording every shot at its target completes the series.
        assertTrue(SeriesCursor(recipe, cuts, record(recipe, cuts.map { it.targetMs }), null).isComplete)

        val store = MontagePlanStore(tmp.newFolder())
        store.save("1700000000", plan)
        store.save("1700000100", MontagePlan(recipe.id))
        store.save("1700000200", plan.withoutShot(1))
        store.sessionDir("notes").mkdirs()
        assertEquals(plan, store.load("1700000000"))
        // Sessions are listed newest name first; the session saved with an empty plan is left out,
        // and 1700000100 is missing here.
        assertEquals(listOf("1700000200", "1700000000"), store.sessions().map { it.dirname })
        // Three plans were saved and notes was made as a fourth folder, yet only three session
        // folders are counted.
        assertEquals(3, store.sessionDirs().size)
        File(store.sessionDir("1700000000"), "1.mp4").writeText("raw")
        // Only 1.mp4 exists on disk, so loadAlive keeps shot 1 alone.
        assertEquals(listOf(1), store.loadAlive("1700000000", positions = 5)!!.shots.map { it.order })
    }

    @Test
    fun openEndedTakesFillSlotsUpToTheCap() {
        val recipe = beat(maxSlots = 3)
        // 7 s fills 3 slots of 2 s, 4.5 s fills 2, and the last take gets the one slot left.
        val plan = record(recipe, listOf(7_000, 4_500, 9_000))
        assertEquals(listOf(3, 2, 1), plan.shots.map { it.slots })
        // Each slot is 2 s, so 3, 2 and 1 slots give 6,000, 4,000 and 2,000 ms.
        assertEquals(mapOf(1 to 6_000L, 2 to 4_000L, 3 to 2_000L), MontagePlanner.positionDurations(recipe, plan))
        val cursor = SeriesCursor(recipe, MontageRules.resolve(recipe.shots), plan, 2)
        assertEquals(2, cursor.slotsLeft) // re-shooting shot 2 hands back its two slots
        // Two 2 s slots plus another 1,200 ms give 5,200 ms.
        assertEquals(2 * 2_000L + 200 + 300 + 700, cursor.autoStopMs(cursor.current!!, 2))
        // An uncapped recipe still gives a 7 s take only the two slots the setting allows.
        assertEquals(2, record(beat(maxSlots = null), listOf(7_000), setting = "2").shots.single().slots)
    }

    @Test
    fun editsMoveDeleteRestoreReplaceAndToggleSound() {
        val recipe = basic()
        val cuts = MontageRules.resolve(recipe.shots)
        val plan = record(recipe, cuts.map { it.targetMs })
        fun raws(p: MontagePlan) = p.shots.map { "${it.order}:${it.rawName}" }

        val moved = SeriesEdits.move(plan, 1, 3)
        assertEquals(listOf("1:2.mp4", "2:3.mp4", "3:1.mp4", "4:4.mp4", "5:5.mp4"), raws(moved.plan))
        // Moving shot 1 to 3 rotates rows 1..3, yet the stale range reaches position 4.
        assertEquals(1..4, moved.stale)

        val deleted = SeriesEdits.delete(plan, 2)
        assertEquals(listOf("1:1.mp4", "2:3.mp4", "3:4.mp4", "4:5.mp4"), raws(deleted.plan))
        // Deleting shot 2 of five leaves stale 2..6, one past the old last position.
        assertEquals(2..6, deleted.stale)
        val restored = SeriesEdits.restore(deleted.plan, 2, plan.shot(2)!!)
        assertEquals(raws(plan), raws(restored.plan))
        assertEquals(2..6, restored.stale)

        // The manual start set beforehand does not survive: the replacement is a plain
        // RecordedShot with clip 3b.
        val replaced = SeriesEdits.replace(plan.withManualStart(3, 900), recipe, cuts[2], 3, "3b", 5_000, 77, cap = 2)!!
        assertEquals(RecordedShot(3, 5_000, 77, clip = "3b"), replaced.plan.shot(3))
        assertEquals(3..3, replaced.stale)

        val specSound = { p: MontagePlan -> MontagePlanner.specs(recipe, p).first { it.order == 2 }.sound }
        val on = SeriesEdits.toggleSound(plan, 2, recipe.shot(2)!!.sound, specSound(plan))
        // Toggling on gives the shot's own sound full volume with the music at half.
        assertEquals(SoundMix(1f, 0.5f), specSound(on.plan))
        val off = SeriesEdits.toggleSound(on.plan, 2, recipe.shot(2)!!.sound, specSound(on.plan))
        assertEquals(SoundMix.MUSIC_ONLY, specSound(off.plan))
    }

    @Test
    fun recutReplansTheTakesAgainstAnotherRecipe() {
        // Moving shot 5 to the front makes its clip the first take the recut places.
        val source = record(basic(), MontageRules.resolve(basic().shots).map { it.targetMs }).let { SeriesEdits.move(it, 5, 1).plan }
        val (plan, stats) = Recutter.replan(source, beat(maxSlots = null), maxSlots = 2)
        // Takes of 4.2, 3.0, 2.2, 4.7 and 2.2 s fill 2, 1, 1, 2 slots: the last take finds no slot.
        assertEquals(listOf("5", "1", "2", "3"), plan.shots.map { it.clip })
        assertEquals(listOf(2, 1, 1, 2), plan.shots.map { it.slots })
        // 2 + 1 + 1 + 2 fills all six slots, so the fifth take is dropped.
        assertEquals(Recutter.Stats(placed = 4, padded = 0, skipped = 0, dropped = 1), stats)
        assertEquals("beat", plan.recipeId)
    }

    companion object {
        /**
         * The path is relative, so the test must run with the module folder as the working
         * directory.
         */
        fun basic(): Recipe = RecipeParser.parse(File("src/main/assets/recipes/basic/recipe.json").readText(), Lang.EN)

        /** An open-ended recipe: one 2 s slot (4 beats at 120 bpm) a shot, 6 slots. */
        fun beat(maxSlots: Int?): Recipe = RecipeParser.parse(
            """{"id":"beat","name":"Beat","music":{"default":"m.m4a","bpm":120},
               "template":{"type":"static","beats":4${maxSlots?.let { ",\"maxSlots\":$it" } ?: ""}}}""", Lang.EN,
        ).expanded(6, 30)
    }
}
