package com.norbero.videshorts.service

import android.app.Application
import com.norbero.videshorts.recipe.RecipeRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WaveformStoreTest {

    @Test
    fun decodesTheMusicOnceThenServesMemoryAndDisk() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val recipes = RecipeRepository(context)
        val recipe = recipes.default()

        val waveform = WaveformStore(context, recipes).get(recipe)!!
        // The built-in track lasts 18 s, with a beat every half second.
        assertEquals(18_000.0, waveform.durationMs.toDouble(), 100.0)
        val loud = (0 until 16_000L step 20).maxOf { waveform.at(it) }
        val quiet = (0 until 16_000L step 20).minOf { waveform.at(it) }
        assertTrue("a beat track has loud and quiet bins: $quiet..$loud", loud > quiet * 2)

        val cache = File(context.cacheDir, "waveforms").listFiles()!!.single()
        // A second store finds the disk cache; the same store answers from memory.
        val store = WaveformStore(context, recipes)
        val fromDisk = store.get(recipe)!!
        assertEquals(waveform.durationMs, fromDisk.durationMs)
        cache.delete()
        assertSame(fromDisk, store.get(recipe))
    }
}
