/*
 * Checks that RecipeParser turns recipe JSON into a Recipe in the chosen language, and that it
 * rejects each malformed variant with a RecipeException. A single valid recipe serves as the base
 * text, and each broken case changes one part of it with a string or regex replace.
 */
package com.norbero.videshorts.recipe

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class RecipeParserTest {

    /**
     * Two sequential shots. Only the second has a transition and a sound mix, so one shot
     * exercises the defaults and the other the explicit values.
     */
    private val valid = """
        {
          "id": "city-walk",
          "name": { "en": "City walk", "ru": "Прогулка" },
          "music": { "default": "track.m4a", "bpm": 120 },
          "shots": [
            { "order": 1, "hint": "Street", "durationMs": 2000, "type": "static" },
            { "order": 2, "durationMs": 1500, "type": "pan-left", "transition": "dissolve", "transitionMs": 400,
              "sound": { "original": 0.5 } }
          ]
        }
    """

    @Test
    fun parsesAValidRecipeInTheGivenLanguage() {
        val recipe = RecipeParser.parse(valid, Lang.EN)

        assertEquals("city-walk", recipe.id)
        assertEquals("City walk", recipe.name)
        // Parsing the same text with Lang.RU picks the other entry of the name map.
        assertEquals("Прогулка", RecipeParser.parse(valid, Lang.RU).name)
        assertEquals(Aspect.DEFAULT, recipe.aspect)
        assertEquals("track.m4a", recipe.music.file)
        assertEquals(listOf(1, 2), recipe.shots.map { it.order })
        assertEquals(ShotType.PAN_LEFT, recipe.shots[1].type)
        assertNull(recipe.shots[0].transition)
        assertEquals(Transition(TransitionType.DISSOLVE, 400), recipe.shots[1].transition)
        // The JSON gives only "original", so the second value of the mix comes out as 1.
        assertEquals(SoundMix(0.5f, 1f), recipe.shots[1].sound)
    }

    @Test
    fun refusesMalformedRecipes() {
        // Each key is a fragment that the error message must contain, and each value is the valid
        // text with one defect. For example, transitionMs 1500 equals the second shot's durationMs
        // of 1500.
        val broken = mapOf(
            "not json" to "{ id: ",
            "id is required" to valid.replace("\"id\": \"city-walk\",", ""),
            "must match" to valid.replace("city-walk", "City Walk"),
            "music is required" to valid.replace(Regex("\"music\": \\{[^}]*\\},"), ""),
            "sequential" to valid.replace("\"order\": 2", "\"order\": 3"),
            "unknown type" to valid.replace("pan-left", "spin"),
            "shorter than the shot" to valid.replace("\"transitionMs\": 400", "\"transitionMs\": 1500"),
            "sound.original/music must be 0..1" to valid.replace("0.5", "1.5"),
            "either shots or template" to valid.replace("\"shots\"", "\"template\": { \"beats\": 4, \"type\": \"static\" }, \"shots\""),
        )
        for ((expected, text) in broken) {
            try {
                RecipeParser.parse(text, Lang.EN)
                fail("accepted a recipe that should fail with '$expected'")
            } catch (e: RecipeException) {
                // "not json" only needs to throw; every other key must appear in the exception
                // message.
                assertTrue("'${e.message}' should tell '$expected'", expected == "not json" || e.message!!.contains(expected))
            }
        }
    }
}
