package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.Shot
import kotlin.math.roundToLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * A draft → a fully-formed recipe text: the structured form ([structured]) and the flat
 * static-beats template ([template]). Both share the same music block (bpm/startMs/beatsPerBar).
 */
object RecipeWriter {

    /** All the input data of the track. */
    data class Track(
        val id: String,
        val name: String,
        val musicFile: String,
        val grid: BeatAnalyzer.Grid,
        val structure: SectionAnalyzer.Structure,
        /** Written as music._source. */
        val source: String,
    )

    /**
     * Structured form: music timings from the track with startMs from the draft; a _structure line
     * with the frame-roles and notes, a _generator line with genre, story arc and seed, and the
     * shots with localized hints.
     */
    fun structured(track: Track, draft: Draft): String {
        /**
         * devNotes replace notes whenever devNotes is non-empty; if both are empty, the line ends
         * with "; " after the roles.
         */
        val structure = "${draft.roles.joinToString(" → ") { it.label(Lang.EN) }}; " +
            (draft.devNotes.ifEmpty { draft.notes }).joinToString("; ")
        val meta = "genre: ${draft.genre.label(Lang.EN)}; " +
            "story arc: ${draft.dramaturgy.label(Lang.EN)}; seed: ${draft.seed}"

        // Per-shot hints: one list per lang, indexed by shot.
        val hintsByLang = Lang.entries.associateWith { RecipeHints.hints(draft.roles, draft.seed, draft.genre, it) }

        return encode(track, draft.startMs, fadeIn = "first-shot") {
            put("_structure", structure)
            put("_generator", meta)
            // Each lang's hint list is read by shot index, so it needs at least as many entries as
            // draft.shots, or the lookup throws.
            put("shots", shots(draft.shots) { i ->
                putLocal("hint") { lang -> hintsByLang.getValue(lang)[i] }
            })
        }
    }

    /**
     * Flat static beats: music starts at the first downbeat; a single template block with
     * [beatsPerShot] beats per shot.
     */
    fun template(track: Track, beatsPerShot: Int): String = encode(
        track, track.grid.firstDownbeatMs, fadeIn = "first-shot",
    ) {
        putJsonObject("template") {
            putLocal("hint") { lang ->
                when (lang) {
                    Lang.EN -> "A shot to the beat: $beatsPerShot beats"
                    Lang.ES -> "Una toma al ritmo: $beatsPerShot tiempos"
                    Lang.RU -> "Кадр в бит: $beatsPerShot бита"
                }
            }
            put("type", "static")
            put("beats", beatsPerShot)
        }
    }

    /** Music passport with source and grid details in the underscore fields — to see where the axis came from. */
    private fun encode(track: Track, startMs: Long, fadeIn: String, body: JsonObjectBuilder.() -> Unit): String {
        val g = track.grid
        val json = buildJsonObject {
            put("id", track.id)
            put("name", track.name)
            put("aspect", "9:16")
            putJsonObject("music") {
                put("default", track.musicFile)
                // Rounds half up to thousandths, e.g. 128.12345 → 128123 → 128.123.
                put("bpm", (g.bpm * 1000).roundToLong() / 1000.0) // rounded to 3 decimal places
                put("startMs", startMs)
                put("beatsPerBar", g.beatsPerBar)
                put("fadeIn", fadeIn)
                put("fadeOut", "last-shot")
                put("_source", track.source)
                // The format uses the default locale, so the clarity separator may differ between
                // devices.
                put("_beatGrid", "clarity=${"%.2f".format(g.clarity)}, onsetResidualMs=${g.onsetResidualMs}, fitUsed=${g.onsetFitUsed}, points=${g.onsetPoints}")
                put("_sections", track.structure.sections.joinToString("; "))
                // Written only when the structure has a drop; there is no null field.
                track.structure.dropMs?.let { put("_dropMs", it) }
            }
            body()
        }
        return Json { prettyPrint = true }.encodeToString(JsonObject.serializer(), json)
    }

    private fun shots(list: List<Shot>, hint: JsonObjectBuilder.(index: Int) -> Unit): JsonArray =
        buildJsonArray {
            list.forEachIndexed { i, shot ->
                add(buildJsonObject {
                    put("order", shot.order)
                    // Called at this point so the hint key comes right after order, because the
                    // built object keeps insertion order.
                    hint(i)
                    put("durationMs", shot.durationMs)
                    put("type", shot.type.id)
                    shot.transition?.let {
                        put("transition", it.type.id)
                        put("transitionMs", it.durationMs)
                    }
                    // The sound object is written only when the shot keeps original audio or ducks
                    // the music; otherwise it is left out.
                    if (shot.sound.hasOriginal || shot.sound.ducked) {
                        putJsonObject("sound") {
                            put("original", shot.sound.original)
                            put("music", shot.sound.music)
                        }
                    }
                })
            }
        }

    /** An object with one text per [Lang] entry, keyed by the lang's tag. */
    private fun JsonObjectBuilder.putLocal(key: String, text: (Lang) -> String) {
        putJsonObject(key) { for (l in Lang.entries) put(l.tag, text(l)) }
    }
}
