/*
 * Loads the built-in "basic" recipe through RecipeRepository on a Robolectric application, and
 * checks that its music file is materialised with the asset's size and the expected duration.
 */
package com.norbero.videshorts.recipe

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecipeRepositoryTest {

    @Test
    fun loadsTheBuiltInRecipeWithItsMusic() {
        val context = RuntimeEnvironment.getApplication()
        val recipes = RecipeRepository(context)

        val recipe = recipes.default()
        assertEquals("basic", recipe.id)
        assertTrue(recipe.shots.isNotEmpty())

        val music = recipes.musicFile(recipe)
        assertTrue(music.length() > 0)
        // The file returned by musicFile has exactly the byte length of the packaged asset
        // recipes/basic/<music file>, so its length equals the asset's.
        assertEquals(music.length(), context.assets.openFd("recipes/basic/${recipe.music.file}").use { it.length })
        // The track lasts 18 s: read through ffprobe by the media stand-in.
        assertEquals(18_000.0, recipes.musicDurationMs(recipe).toDouble(), 100.0)
    }
}
