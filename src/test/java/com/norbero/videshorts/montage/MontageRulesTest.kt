package com.norbero.videshorts.montage

import com.norbero.videshorts.montage.SectionAnalyzer.Kind
import com.norbero.videshorts.montage.StripCell.Kind.EMPTY
import com.norbero.videshorts.montage.StripCell.Kind.NEXT
import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.RecipeParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The rules the montage jobs rest on, and their error paths. */
class MontageRulesTest {
    @get:Rule val tmp = TemporaryFolder()

    private val sr = 22_050
    // A pan that continues across shots 2 and 3 (a match cut), and a dissolve into shot 3.
    private val recipe = RecipeParser.parse(
        """{"id":"match","name":"Match","music":{"default":"m.m4a"},"shots":[
             {"order":1,"durationMs":2000,"type":"static"},
             {"order":2,"durationMs":2000,"type":"pan-left"},
             {"order":3,"durationMs":2000,"type":"pan-left","transition":"dissolve","transitionMs":400},
             {"order":4,"durationMs":2000,"type":"zoom-in"}]}""", Lang.EN,
    )
    private val cuts = MontageRules.resolve(recipe.shots)

    @Test
    fun matchCutsAnchorTheirJointAndPinTheWindow() {
        assertEquals(listOf(200L, 200L, 0L, 200L), cuts.map { it.trimHeadMs })
        assertEquals(listOf(300L, 0L, 0L, 0L), cuts.map { it.trimTailMs })
        assertEquals(listOf(false, false, true, false), cuts.map { it.headAnchored })
        assertEquals(listOf(true, false, false, true), cuts.map { it.movable })
        assertEquals(listOf(0L, 400L, 0L, 0L), cuts.map { it.tailExtMs })
        assertEquals(2_600L, cuts[1].targetMs) // head + body + the dissolve's footage

        // A manual start is clamped so the clip still fills the shot; an anchored head starts at 0
        // until the shot is unlocked.
        val plan = MontagePlan(recipe.id, (1..4).map { RecordedShot(it, 5_000, 1, manualStartMs = 9_000, headMs = 300) })
        assertEquals(listOf(3_000L, 300L, 0L, 3_000L), MontagePlanner.specs(recipe, plan).map { it.window.startMs })
        assertEquals(3_000L, MontagePlanner.specs(recipe, plan.withUnlocked(3, true))[2].window.startMs)
        assertEquals(3_000L, WindowPlanner.maxStartMs(cuts[0], 5_000))
    }

    @Test
    fun aGapTurnsTheNextTransitionIntoAFadeInAndIsFilledAtTheEnd() {
        val plan = MontagePlan(recipe.id, listOf(1, 3, 4).map { RecordedShot(it, 5_000, 1) })
        val specs = MontagePlanner.specs(recipe, plan)
        assertEquals(listOf(0L to 0L, 0L to 400L, 0L to 0L), specs.map { it.skipMs to it.fadeInMs })
        assertEquals(listOf(listOf(1), listOf(3), listOf(4)), MontagePlanner.segments(specs).map { it.orders })
        assertEquals(listOf(2), plan.gaps())
        val cursor = SeriesCursor(recipe, cuts, plan, null)
        assertEquals(2, cursor.recordOrder)
        assertEquals(listOf("1", "4", "3"), plan.moved(4, 2).shots.map { it.clip })
    }

    @Test
    fun takesTooShortForTheirShotAreSkippedOrPadded() {
        // Half a shot is the least a take may run: replacing with less is refused.
        val plan = MontagePlan(recipe.id, (1..4).map { RecordedShot(it, 5_000, 1) })
        assertNull(SeriesEdits.replace(plan, recipe, cuts[1], 2, "2b", 999, 1, cap = 2))
        assertNull(SeriesEdits.replace(plan.withoutShot(2), recipe, cuts[1], 4, "2b", 3_000, 1, cap = 2))
        // A take between half and the whole shot is padded with a still hold.
        val padded = SeriesEdits.replace(plan, recipe, cuts[1], 2, "2b", 1_500, 1, cap = 2)!!.plan
        assertEquals(ShotWindow(0, 2_000, padMs = 900), MontagePlanner.specs(recipe, padded)[1].window)

        // A recut onto this recipe skips the takes too short for their new row and pads the one a
        // little short.
        val takes = MontagePlan("other", listOf(900L, 2_500L, 800L, 1_500L, 2_500L, 2_500L).mapIndexed { i, ms -> RecordedShot(i + 1, ms, 1) })
        val (recut, stats) = Recutter.replan(takes, recipe, maxSlots = 2)
        assertEquals(listOf("2", "4", "5", "6"), recut.shots.map { it.clip })
        assertEquals(Recutter.Stats(placed = 4, padded = 1, skipped = 2, dropped = 0), stats)
        val (nothing, none) = Recutter.replan(MontagePlan("other", listOf(RecordedShot(1, 900, 1))), recipe, 2)
        assertTrue(nothing.shots.isEmpty())
        assertEquals(Recutter.Stats(0, 0, 1, 0), none)
    }

    @Test
    fun anEmptyPlanHasNothingToRenderAndEverythingToRecord() {
        val empty = MontagePlan(recipe.id)
        val specs = MontagePlanner.specs(recipe, empty)
        assertTrue(specs.isEmpty() && MontagePlanner.segments(specs).isEmpty())
        assertEquals(0L, MontagePlanner.montageDurationMs(specs))
        assertTrue(runCatching { MusicFitter.INSTANCE.fit(10_000, 0, 500, 0) }.exceptionOrNull() is IllegalArgumentException)

        val cursor = SeriesCursor(recipe, cuts, empty, null)
        assertEquals(listOf(1, 4), listOf(cursor.recordOrder, cursor.slotsLeft))
        assertEquals(false to 1, cursor.join(current = true, decidedFor = null))
        assertEquals(listOf(NEXT, EMPTY, EMPTY, EMPTY), StripLayout.cells(recipe, empty, File("s"), 1, 4).map { it.kind })
        val open = SeriesPlanTest.beat(maxSlots = null)
        assertEquals(listOf(NEXT to 1, EMPTY to 5), StripLayout.cells(open, MontagePlan(open.id), File("s"), 1, 6).map { it.kind to it.slots })

        // A missing or unreadable plan loads as none.
        val store = MontagePlanStore(tmp.newFolder())
        assertNull(store.load("1"))
        store.sessionDir("2").mkdirs()
        File(store.sessionDir("2"), "plan.json").writeText("{ broken")
        assertNull(store.load("2"))
        assertTrue(store.sessions().isEmpty())
    }

    @Test
    fun noDraftForATrackOfTooFewBars() {
        val pcm = Media.clickTrack(110.0, sr, bars = 3, startMs = 300) { true }
        val grid = BeatAnalyzer.analyze(pcm, sr)
        assertNull(RecipeGenerator.generate(grid, SectionAnalyzer.analyze(pcm, sr, grid), pcm.size * 1000L / sr, lang = Lang.EN))
        assertTrue(runCatching { BeatAnalyzer.analyze(FloatArray(4096), sr) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun halfTempoKeepsEveryBarInItsSection() {
        // Loud bars 5..11 make a drop from an odd bar: at half tempo it covers merged bars 2..5.
        val pcm = Media.clickTrack(110.0, sr, bars = 16, startMs = 300) { it in 5..11 }
        val grid = BeatAnalyzer.analyze(pcm, sr)
        val half = RecipeGenerator.tempo(grid, SectionAnalyzer.analyze(pcm, sr, grid), half = true).structure
        val kinds = half.bars.indices.map { bar -> half.sections.lastOrNull { bar in it.firstBar until it.firstBar + it.barCount }?.kind }
        assertEquals(listOf(Kind.INTRO, Kind.INTRO, Kind.DROP, Kind.DROP, Kind.DROP, Kind.DROP, Kind.OUTRO, Kind.OUTRO), kinds)
    }
}
