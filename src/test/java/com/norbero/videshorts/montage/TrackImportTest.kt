package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.RecipeParser
import com.norbero.videshorts.montage.SectionAnalyzer.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The import flow of TrackImporter: decoded PCM → beat grid → sections → draft → recipe.json → recipe. */
class TrackImportTest {
    @get:Rule val tmp = TemporaryFolder()

    private val sr = 22_050 // TrackImporter decodes at this rate

    @Test
    fun clickTrackGivesItsTempoAndAFrameGrid() {
        val grid = BeatAnalyzer.analyze(Media.clickTrack(97.0, sr, bars = 12, startMs = 300), sr)

        assertEquals(97.0, grid.bpm, 1.0)
        assertEquals(4, grid.beatsPerBar)
        assertEquals(300.0, grid.firstDownbeatMs.toDouble(), 25.0)
        // 16 beats cut on the 30 fps frame grid: whole frames each, and no drift over the run.
        val durations = BeatQuantizer.durations(List(16) { 1 }, grid.periodMs, 30)
        durations.forEach { assertEquals(0.0, it * 30 / 1000.0 - Math.round(it * 30 / 1000.0), 0.03) }
        assertEquals(16 * grid.periodMs, durations.sum().toDouble(), 17.0)
    }

    @Test
    fun aSnareOnlyOnDownbeatsHalvesTheTempoOnTheSnareBeats() {
        // After 20 s of silence the loudest minute starts an odd number of beats after the comb's
        // phase.
        val grid = BeatAnalyzer.analyze(Media.snareTrack(150.0, sr, bars = 37, startMs = 20_000), sr)

        assertEquals(75.0, grid.bpm, 0.5)
        assertEquals(20_000.0, grid.firstBeatMs.toDouble(), 25.0)
    }

    @Test
    fun sectionsGiveADraftThatRoundTripsAsRecipeJson() {
        // 12 quiet bars, 12 loud, 8 quiet, 8 loud, 4 quiet at 110 bpm.
        val pcm = Media.clickTrack(110.0, sr, bars = 44, startMs = 300) { it in 12..23 || it in 32..39 }
        val grid = BeatAnalyzer.analyze(pcm, sr)
        val structure = SectionAnalyzer.analyze(pcm, sr, grid)
        assertEquals(listOf(Kind.INTRO, Kind.DROP, Kind.BREAKDOWN, Kind.DROP, Kind.OUTRO), structure.sections.map { it.kind })
        assertEquals(listOf(0, 12, 24, 32, 40), structure.sections.map { it.firstBar })
        assertEquals(300 + 12 * grid.barMs, structure.dropMs!!.toDouble(), 30.0)

        val trackMs = pcm.size * 1000L / sr
        val track = RecipeWriter.Track("custom-1", "Clicks", "music.wav", grid, structure, "import: clicks.wav")
        val draft = RecipeGenerator.generate(grid, structure, trackMs, seed = 7, genre = Genre.defaultFor(grid, structure), lang = Lang.EN)!!
        assertHeroOnDrop(draft, structure.dropMs!!)
        assertTrue(draft.storyboard(grid.barMs, Lang.EN).let { it.startsWith("opening (2 bars) → ") && it.endsWith(" → finale (2 bars)") })
        val recipe = RecipeParser.parse(RecipeWriter.structured(track, draft), Lang.EN)
        assertEquals(draft.shots, recipe.shots)
        assertEquals(draft.startMs, recipe.music.startMs)
        assertEquals(grid.bpm, recipe.music.bpm!!, 0.001)

        // The rebuild at half tempo keeps the anchor of the detected grid.
        val half = RecipeGenerator.tempo(grid, structure, half = true)
        val slow = half.draft(trackMs, seed = 8, genre = Genre.NATURE, lang = Lang.RU)!!
        assertHeroOnDrop(slow, structure.dropMs!!)
        assertEquals(slow.shots, RecipeParser.parse(RecipeWriter.structured(track.copy(grid = half.grid), slow), Lang.RU).shots)

        // The flat template: one bar per shot, expanded against the track.
        val template = RecipeParser.parse(RecipeWriter.template(track, grid.beatsPerBar), Lang.EN).expanded(10, 30)
        assertEquals(grid.firstDownbeatMs, template.music.startMs)
        assertEquals(10 * grid.barMs, template.montageDurationMs.toDouble(), 17.0)
    }

    private fun assertHeroOnDrop(draft: Draft, dropMs: Long) {
        val hero = draft.roles.indexOf(Role.HERO)
        assertEquals(Role.OPENING, draft.roles.first())
        assertEquals(Role.FINALE, draft.roles.last())
        assertTrue(draft.shots.size in 8..16)
        assertEquals(dropMs.toDouble(), (draft.startMs + draft.shots.take(hero).sumOf { it.durationMs }).toDouble(), 34.0)
    }

    @Test
    fun waveformOfADecodedSignal() {
        val dir = tmp.newFolder()
        // A tone at a quarter level for a second, then at full level: decoded at 8 kHz as WaveformStore does.
        val pcm = Media.pcm("sine=frequency=440:sample_rate=8000:duration=2,volume='if(lt(t,1),0.25,1)':eval=frame", 8000, dir)
        val builder = Waveform.Builder(8000)
        pcm.forEach(builder::add)
        val file = dir.resolve("waveform.bin")
        builder.build().save(file)

        val wave = Waveform.load(file)!!
        assertEquals(2000L, wave.durationMs)
        assertEquals(0.25f, wave.at(500), 0.02f)
        assertEquals(1f, wave.at(1500), 0.02f)
        assertEquals(0f, wave.at(2000), 0f)
        file.writeBytes(file.readBytes().copyOf(20))
        assertEquals(null, Waveform.load(file))
    }
}
