package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang

/**
 * What kind of film this is — which sets the story shape the arranger aims for. The default is
 * inferred from the audio via [Companion.defaultFor].
 */
enum class Genre(
    private val en: String,
    private val es: String,
    private val ru: String,
    /** The [Dramaturgy] archetype the arranger shapes toward for this genre. */
    val dramaturgy: Dramaturgy,
) {
    TRIP("Trip", "Viaje", "Поездка", Dramaturgy.BREATH),
    WALK("Walk", "Paseo", "Прогулка", Dramaturgy.APPROACH),
    VISIT("Visit", "De visita", "В гостях", Dramaturgy.QA),
    NATURE("Nature", "Naturaleza", "Природа", Dramaturgy.APPROACH),
    EVENT("Event", "Evento", "Событие", Dramaturgy.TWO_WAVES),
    FOOD("Food", "Comida", "Еда", Dramaturgy.QA),
    RESTAURANT("Restaurant", "Restaurante", "Ресторан", Dramaturgy.QA),
    ;

    /**
     * Exhaustive over Lang, so adding a language won't compile until every genre gets a label.
     */
    fun label(lang: Lang): String = when (lang) {
        Lang.EN -> en
        Lang.ES -> es
        Lang.RU -> ru
    }

    companion object {
        /**
         * Infer a default genre from the beat portrait + structure.
         *  - fast driving tempo + a drop → [EVENT].
         *  - very slow → [NATURE].
         *  - otherwise [WALK].
         */
        fun defaultFor(grid: BeatAnalyzer.Grid, structure: SectionAnalyzer.Structure): Genre = when {
            // A fast track with no DROP section falls through to WALK, as does anything from 95 up
            // to 125 bpm; 130 bpm without a drop gives WALK.
            grid.bpm >= 125.0 && structure.sections.any { it.kind == SectionAnalyzer.Kind.DROP } -> EVENT
            grid.bpm < 95.0 -> NATURE
            else -> WALK
        }

        /**
         * Matches the exact, case-sensitive constant name; null or an unknown name returns null.
         */
        fun byName(name: String?): Genre? = entries.find { it.name == name }
    }
}
