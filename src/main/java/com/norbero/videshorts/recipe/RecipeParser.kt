/*
 * Decodes recipe JSON into all-nullable DTOs, then validates the fields in a fixed order and
 * builds a runtime Recipe, throwing RecipeException on the first problem. After the shared checks
 * (id, name, aspect, music), parse takes one of two paths: a template recipe returns early with no
 * shots, and any other recipe must carry an ordered shot list. Smaller helpers turn raw pieces
 * into runtime values: music and its fades, transitions, sound mixes, and localized text resolved
 * for the requested Lang. The object holds no mutable state, only the regex, the Json
 * configuration and the cut ids.
 */
package com.norbero.videshorts.recipe

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Parses and validates video-recipe JSON. Throws [RecipeException] describing the first
 * problem found.
 */
object RecipeParser {
    /**
     * Ids must be lowercase letters, digits and hyphens and cannot start with a hyphen, so
     * "intro-2" passes while "-intro" and "Intro" fail.
     */
    private val ID_REGEX = Regex("^[a-z0-9][a-z0-9-]*$")

    /**
     * Every DTO field defaults to null, so missing keys decode to null and the required-field
     * messages come from parse rather than from the decoder; unknown keys are skipped.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun parse(text: String, lang: Lang): Recipe {
        val dto = try {
            json.decodeFromString<RecipeDto>(text)
        } catch (e: SerializationException) {
            fail("bad json: ${e.message}")
        } catch (e: IllegalArgumentException) {
            fail("bad json: ${e.message}")
        }

        val id = dto.id?.takeIf { it.isNotBlank() } ?: fail("id is required")
        if (!ID_REGEX.matches(id)) fail("id '$id' must match $ID_REGEX")

        // This fails both when the text is blank and when get(lang) gives null.
        val name = localText(dto.name, "name").takeUnless { it.isBlank }
            ?.get(lang) ?: fail("name is required")

        // A missing aspect falls back to DEFAULT, but a present, unrecognized one fails instead of
        // falling back.
        val aspect = dto.aspect?.let { Aspect.fromId(it) ?: fail("unknown aspect '$it'") }
            ?: Aspect.DEFAULT

        // visualStyle is optional. null, blank OR the reserved string "none" all parse to null.
        val visualStyle = dto.visualStyle?.takeIf { it.isNotBlank() && it != "none" }

        // Music is parsed before the branch because the template path needs its bpm and beatMs.
        val music = parseMusic(dto.music ?: fail("music is required"))
        val shots = dto.shots.orEmpty()
        val template = dto.template

        // A recipe is EITHER a schedule (shots) OR a template (placement rhythm), never both.
        if (shots.isNotEmpty() && template != null) fail("recipe must have either shots or template, not both")

        if (template != null) {
            if (music.bpm == null) fail("template requires music.bpm")
            val beats = template.beats ?: fail("template.beats is required")
            if (beats !in 1..64) fail("template.beats must be 1..64")
            val ttype = template.type?.let { ShotType.fromId(it) ?: fail("template unknown type '$it'") }
                ?: fail("template.type is required")
            // transitionMs must be shorter than one slot (= beats worth of beatMs).
            val slotMs = (beats * music.beatMs!!).toLong()
            val transition = parseTransition(template.transition, template.transitionMs, "template", slotMs)
            val sound = parseSound(template.sound, "template")
            // A null maxSlots is passed through unchecked.
            if (template.maxSlots != null && template.maxSlots !in 1..16) fail("template.maxSlots must be 1..16")
            // A missing hint becomes LocalText.EMPTY, and draft defaults to false.
            return Recipe(
                id = id, name = name, aspect = aspect, visualStyle = visualStyle, music = music,
                shots = emptyList(),
                template = ShotTemplate(
                    hint = localText(template.hint, "template.hint").get(lang),
                    type = ttype, beats = beats, transition = transition, sound = sound,
                    maxSlots = template.maxSlots,
                ),
                draft = dto.draft ?: false,
            )
        }

        // Not a template: `draft` is a template-only concept. Reject silently-ignored misuse.
        if (dto.draft == true) fail("draft recipe must be a template")

        // A missing shots list reaches here as empty and fails, so a recipe with neither shots nor
        // a template is rejected.
        if (shots.size !in 1..40) fail("shots count must be 1..40, got ${shots.size}")

        val parsedShots = shots.mapIndexed { index, s ->
            val order = s.order ?: fail("shots[$index].order is required")
            // Order must equal position plus one: [1,2,3] passes, while [1,3] fails at index 1;
            // order is checked, never used to sort.
            if (order != index + 1) fail("shots order must be sequential from 1, got $order at index $index")

            val type = s.type?.let { ShotType.fromId(it) ?: fail("shots[$index] unknown type '$it'") }
                ?: fail("shots[$index].type is required")
            val durationMs = s.durationMs ?: fail("shots[$index].durationMs is required")
            // A positive duration also acts as the upper bound for this shot's transition below.
            if (durationMs <= 0) fail("shots[$index].durationMs must be > 0")
            val transition = parseTransition(s.transition, s.transitionMs, "shots[$index]", durationMs)

            Shot(order, localText(s.hint, "shots[$index].hint").get(lang), durationMs, type,
                transition, parseSound(s.sound, "shots[$index]"))
        }

        return Recipe(id, name, aspect, visualStyle, music, parsedShots)
    }

    /** Raw→runtime: null or a cut id ⇒ no transition (null); otherwise duration defaults to 500ms. */
    private fun parseTransition(type: String?, ms: Long?, field: String, shotMs: Long): Transition? {
        // For a cut or missing transition, transitionMs is ignored and not range-checked.
        if (type == null || type in CUT_IDS) return null
        val t = TransitionType.fromId(type) ?: fail("$field unknown transition '$type'")
        // The 500 ms default still goes through both checks, so a 400 ms shot with a non-cut
        // transition and no transitionMs fails.
        val tms = ms ?: 500
        if (tms !in 100..2000) fail("$field.transitionMs must be 100..2000")
        if (tms >= shotMs) fail("$field.transitionMs must be shorter than the shot ($shotMs ms)")
        return Transition(t, tms)
    }

    /** Raw→runtime: null ⇒ music only; defaults original 0.0 / music 1.0. */
    private fun parseSound(dto: SoundDto?, field: String): SoundMix {
        // Each volume defaults on its own, so {"original":0.5} gives original 0.5 and music 1.0.
        if (dto == null) return SoundMix.MUSIC_ONLY
        val original = dto.original ?: 0f
        val music = dto.music ?: 1f
        if (original !in 0f..1f || music !in 0f..1f) fail("$field.sound.original/music must be 0..1")
        return SoundMix(original, music)
    }

    private fun parseMusic(m: MusicDto): Music {
        val file = m.default?.takeIf { it.isNotBlank() } ?: fail("music.default is required")
        if ('/' in file) fail("music.default must be a plain file name")
        val startMs = m.startMs ?: 0
        if (startMs < 0) fail("music.startMs must be >= 0")
        val bpm = m.bpm
        // Written as !(bpm > 0) so that NaN is also rejected, since any comparison with NaN is
        // false.
        if (bpm != null && !(bpm > 0)) fail("music.bpm must be > 0")
        val beatsPerBar = m.beatsPerBar ?: 4
        if (beatsPerBar !in 2..8) fail("music.beatsPerBar must be 2..8")

        val fadeIn = parseFade(m.fadeIn, "music.fadeIn", "first-shot") ?: Fade.Millis(0)
        // fadeOut takes precedence; fadeOutMs is consulted, and validated, only when fadeOut is
        // absent, and 500 ms applies when both are absent.
        val fadeOut = parseFade(m.fadeOut, "music.fadeOut", "last-shot")
            ?: m.fadeOutMs?.let { if (it < 0) fail("music.fadeOutMs must be >= 0"); Fade.Millis(it) } ?: Fade.Millis(500)
        return Music(file, fadeIn, fadeOut, startMs, bpm, beatsPerBar)
    }

    /** `"shot"`/keyword string → Fade.Shot, a number → Fade.Millis, null → null (caller defaults). */
    private fun parseFade(value: JsonPrimitive?, field: String, keyword: String): Fade? {
        if (value == null) return null
        // A string must be the field's keyword or "shot"; a quoted number such as "300" fails here
        // rather than being read as milliseconds.
        if (value.isString) {
            val s = value.contentOrNull
            if (s == keyword || s == "shot") return Fade.Shot
            fail("$field must be a number of ms or \"$keyword\"")
        }
        // A fraction such as 1.5 or a boolean has no long value, so it fails here.
        val ms = value.longOrNull ?: fail("$field must be a number of ms or \"$keyword\"")
        if (ms < 0) fail("$field must be >= 0")
        return Fade.Millis(ms)
    }

    /**
     * JsonNull is itself a JsonPrimitive, so it must be matched first; otherwise it would reach
     * the string check and fail. Object keys become languages, and every value must be a string,
     * while arrays fail.
     */
    private fun localText(value: JsonElement?, field: String): LocalText = when (value) {
        null, JsonNull -> LocalText.EMPTY
        is JsonPrimitive -> if (value.isString) LocalText.plain(value.content)
        else fail("$field must be a string or an object of languages")
        is JsonObject -> LocalText.of(value.mapValues { (k, v) ->
            (v as? JsonPrimitive)?.takeIf { it.isString }?.content ?: fail("$field.$k must be a string")
        })
        else -> fail("$field must be a string or an object of languages")
    }

    /**
     * Returning Nothing lets fail be used after ?: and inside let chains as an expression of any
     * type.
     */
    private fun fail(message: String): Nothing = throw RecipeException(message)

    private val CUT_IDS = listOf("cut", "none")

    // --- raw (lenient) DTOs ---

    @Serializable
    private data class RecipeDto(
        val id: String? = null,
        val name: JsonElement? = null,
        val aspect: String? = null,
        val visualStyle: String? = null,
        val music: MusicDto? = null,
        val shots: List<ShotDto>? = null,
        val template: TemplateDto? = null,
        val draft: Boolean? = null,
    )

    /**
     * The fades are JsonPrimitive so that one field can hold either a millisecond number or a
     * keyword string, which parseFade tells apart.
     */
    @Serializable
    private data class MusicDto(
        val default: String? = null,
        val fadeOutMs: Long? = null,
        val fadeIn: JsonPrimitive? = null,
        val fadeOut: JsonPrimitive? = null,
        val startMs: Long? = null,
        val bpm: Double? = null,
        val beatsPerBar: Int? = null,
    )

    /**
     * These fields mirror the JSON one to one; their defaults and ranges are applied in parse,
     * parseTransition and parseSound.
     */
    @Serializable
    private data class ShotDto(
        val order: Int? = null,
        val hint: JsonElement? = null,
        val durationMs: Long? = null,
        val type: String? = null,
        val transition: String? = null,
        val transitionMs: Long? = null,
        val sound: SoundDto? = null,
    )

    /**
     * Both volumes are nullable so that parseSound can tell an absent value from 0.
     */
    @Serializable
    private data class SoundDto(
        val original: Float? = null,
        val music: Float? = null,
    )

    /**
     * This is the shot-level shape with beats in place of durationMs and an optional maxSlots cap.
     */
    @Serializable
    private data class TemplateDto(
        val hint: JsonElement? = null,
        val type: String? = null,
        val beats: Int? = null,
        val transition: String? = null,
        val transitionMs: Long? = null,
        val sound: SoundDto? = null,
        val maxSlots: Int? = null,
    )
}
