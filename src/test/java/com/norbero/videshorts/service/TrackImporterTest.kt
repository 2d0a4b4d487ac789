package com.norbero.videshorts.service

import android.app.Application
import com.norbero.videshorts.recipe.RecipeRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackImporterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val recipes = RecipeRepository(context)
    private val importer = TrackImporter(context, recipes)

    @Test
    fun importsAClickTrackAsARecipeAtItsTempo() = runBlocking {
        val track = Media.clickTrack(File(context.cacheDir, "Click 120.wav"), bpm = 120)
        val steps = mutableListOf<String>()

        val result = importer.import(Media.contentUri(track)) { steps += it }

        assertEquals(120.0, result.grid.bpm, 1.0)
        assertEquals(120.0, result.recipe.music.bpm!!, 1.0)
        val dir = File(recipes.customRoot, result.recipe.id)
        assertTrue(File(dir, "recipe.json").exists() && File(dir, "waveform.bin").exists())
        assertEquals("Click 120", result.track.name)
        assertEquals(result.recipe, recipes.byId(result.recipe.id))
        assertTrue(steps.toString(), steps.size >= 5)

        val halved = importer.rebuild(result, genre = null, dramaturgy = null, seed = 7, halfTempo = true)
        assertEquals(60.0, halved.grid.bpm, 1.0)
        assertEquals(halved.recipe, recipes.byId(result.recipe.id))
        val template = importer.switchToTemplate(halved)
        assertTrue(template.openEnded)
    }

    @Test
    fun refusesAFileWithoutSound() = runBlocking {
        val silent = Media.clip(File(context.cacheDir, "silent.mp4"), 1.0, audio = false)
        try {
            importer.import(Media.contentUri(silent))
            fail("imported a clip without sound")
        } catch (e: IllegalStateException) {
            assertEquals("This file has no sound track", e.message)
        }
        assertEquals(emptyList<String>(), recipes.customRoot.list().orEmpty().toList())
    }
}
