/*
 * Checks what a recipe and a plan show as text and as strip geometry. Storyboard produces the
 * summary, rows and camera line; StripLayout produces cells, which StripTimeline maps between
 * pixels and montage time. A stub Words renders each phrase as a terse fixed string, so the
 * assertions read the assembled text directly. The cells take their record order and slots left
 * from a SeriesCursor over the same plan.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.montage.StripCell.Kind
import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.RecipeParser
import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.TransitionType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

/** What the storyboard dialog, the camera line and the strip under the preview show for a recipe and a plan. */
class StoryboardStripTest {
    private val words = object : Storyboard.Words {
        override fun type(type: ShotType) = type.id
        override fun seconds(value: String) = "${value}s"
        override fun shot(order: Int, total: Int?) = if (total == null) "#$order" else "$order/$total"
        override fun transition(type: TransitionType, seconds: String) = "${type.id} ${seconds}s"
        override fun record(seconds: String) = "rec ${seconds}s"
        override fun sound(percent: Int) = "sound $percent%"
        override fun template(type: String, duration: String, beats: Int, shots: Int) = "$type ${duration}s/$beats beats ×$shots"
        override fun openSummary(shots: Int, slot: String) = "$shots slots of ${slot}s"
        override fun fixedSummary(count: Int, duration: String) = "$count shots, ${duration}s"
    }
    /**
     * The folder is never created; cells only build file paths under it.
     */
    private val dir = File("session")

    @Test
    fun storyboardAndStripOfAFixedRecipe() {
        val recipe = SeriesPlanTest.basic()
        val cuts = MontageRules.resolve(recipe.shots)
        // Shot 2's 1.5 s take is half a second short of its 2 s shot, and its manual start is 100
        // ms.
        val plan = MontagePlan(recipe.id, listOf(RecordedShot(1, 3_000, 1), RecordedShot(2, 1_500, 1, manualStartMs = 100)))
        val cursor = SeriesCursor(recipe, cuts, plan, null)

        assertEquals("5 shots, 14.0s · 9:16", Storyboard.summary(recipe, words))
        val rows = Storyboard.rows(recipe, cuts, words, cursor::status)
        assertEquals(listOf(
            "✓ 2/5 · pan-left · 2.0s · dissolve 0.5s · rec 2.2s",
            "▶ 3/5 · zoom-in · 4.0s · rec 4.7s",
            "4/5 · pan-right · 2.0s · fade-black 0.5s · rec 2.2s",
        ), rows.drop(1).take(3).map { it.title })
        assertEquals("Move in on the main subject", rows[2].subtitle)

        val cells = StripLayout.cells(recipe, plan, dir, cursor.recordOrder, cursor.slotsLeft)
        assertEquals(listOf(Kind.SHOT, Kind.SHOT, Kind.NEXT, Kind.EMPTY, Kind.EMPTY), cells.map { it.kind })
        // The five shots last 2, 2, 4, 2 and 4 s, so the last cell ends at 14,000.
        assertEquals(listOf(0L, 2_000L, 4_000L, 8_000L, 10_000L, 14_000L), cells.map { it.startMs } + cells.last().endMs)
        // Shot 2's short take starts at 0 and freezes its last frame for the missing 0.5 s.
        assertEquals(listOf(File(dir, "2.mp4"), 0L, 500L, TransitionType.DISSOLVE), cells[1].let { listOf(it.file, it.frameMs, it.padMs, it.transition?.type) })
        // Every cell here is one slot, so five cells at 100 px give 500 px whatever their
        // durations.
        val timeline = StripTimeline(cells, slotPx = 100)
        assertEquals(500, timeline.widthPx)
        // x 250 is halfway through the 4,000..8,000 cell, hence 6,000; x 499 is 99% of
        // 10,000..14,000, hence 13,960; x 500 lies past the strip.
        assertEquals(listOf(6_000L, 13_960L, null), listOf(250, 499, 500).map(timeline::timeAt))
        // 3,000 ms is mid-cell in 2,000..4,000, drawn at x 100..200, so 150; the end time 14,000
        // maps to x 500, and one millisecond later falls outside.
        assertEquals(listOf(150, 500, null), listOf(3_000L, 14_000L, 14_001L).map(timeline::xAt))
    }

    @Test
    fun storyboardAndStripOfAnOpenEndedRecipe() {
        val recipe = RecipeParser.parse(
            """{"id":"beat","name":"Beat","music":{"default":"m.m4a","bpm":120},
               "template":{"hint":"","type":"pan-right","beats":4,"transition":"dissolve","transitionMs":300,"sound":{"original":0.4}}}""",
            Lang.EN,
        ).expanded(6, 30)
        val cuts = MontageRules.resolve(recipe.shots)
        assertEquals("6 slots of 2.0s · 9:16", Storyboard.summary(recipe, words))
        // An open-ended recipe shows one template row instead of a row per slot.
        assertEquals(listOf(Storyboard.Row(1, "pan-right 2.0s/4 beats ×6", "Beat")), Storyboard.rows(recipe, cuts, words) { Storyboard.Status.PLANNED })
        assertEquals("#2 · pan-right · 2.0s · dissolve 0.3s · sound 40% · rec 2.3s", Storyboard.line(cuts[1], null, words))

        val plan = MontagePlan(recipe.id, listOf(RecordedShot(1, 4_500, 1, slots = 2)))
        val cursor = SeriesCursor(recipe, cuts, plan, null)
        val cells = StripLayout.cells(recipe, plan, dir, cursor.recordOrder, cursor.slotsLeft)
        // The 4.5 s take holds two slots; NEXT takes one and EMPTY the other three, six in all.
        assertEquals(listOf(Kind.SHOT to 2, Kind.NEXT to 1, Kind.EMPTY to 3), cells.map { it.kind to it.slots })
        assertEquals(listOf(0L, 4_000L, 6_000L, 12_000L), cells.map { it.startMs } + cells.last().endMs)
        // The template's 0.4 original volume reaches both the recorded cell and the next one.
        assertEquals(listOf(0.4f, 0.4f), cells.take(2).map { it.soundOriginal })
        val timeline = StripTimeline(cells, slotPx = 50)
        // At 50 px a slot, x 25 is a quarter into 0..4,000, so 1,000; x 125 is halfway through
        // 4,000..6,000, so 5,000; x 200 is a third into 6,000..12,000, so 8,000.
        assertEquals(listOf(1_000L, 5_000L, 8_000L), listOf(25, 125, 200).map(timeline::timeAt))
    }
}
