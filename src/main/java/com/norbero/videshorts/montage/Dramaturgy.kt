/*
 * Defines four storyboard structures. Each has English, Spanish and Russian labels, two
 * alternative role sequences and a tail of short role fragments. program(seed) chooses a sequence
 * by seed. For seeds divisible by three it also splices one JOKER into the second half, asking
 * RecipeRoles which roles last under one bar. Draft stores the chosen Dramaturgy next to its
 * roles.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang

/**
 * Each constant's programs must be non-empty, because program takes the seed modulo its size.
 */
enum class Dramaturgy(
    private val en: String, private val es: String, private val ru: String,
    private val programs: List<List<Role>>,
    val tail: List<List<Role>>,
) {
    BREATH("Breathe in, breathe out", "Inhala, exhala", "Вдох-выдох", listOf(
        listOf(
            Role.HERO_DETAIL, Role.HERO_DETAIL, Role.PLACE_PAN, Role.PLACE_PAN,
            Role.OBJECT_ZOOM, Role.OBJECT_ZOOM,
            Role.ACTION, Role.ACTION, Role.ACTION, Role.ACTION, Role.ANSWER,
        ),
        listOf(
            Role.HERO_DETAIL, Role.HERO_DETAIL, Role.OBJECT_ZOOM, Role.OBJECT_ZOOM,
            Role.PLACE_PAN, Role.PLACE_PAN,
            Role.ACTION, Role.ACTION, Role.ACTION, Role.ACTION, Role.ANSWER,
        ),
    ), tail = listOf(
        listOf(Role.PLACE_PAN),
        listOf(Role.ACTION, Role.ACTION),
    )),

    TWO_WAVES("Two waves", "Dos olas", "Две волны", listOf(
        listOf(
            Role.HERO_DETAIL, Role.HERO_DETAIL, Role.ACTION, Role.ACTION, Role.PLACE_PAN, Role.ANSWER,
            Role.HERO_DETAIL, Role.HERO_DETAIL, Role.ACTION, Role.ACTION, Role.OBJECT_ZOOM, Role.ANSWER,
        ),
        listOf(
            Role.PLACE_PAN, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.ACTION, Role.ACTION, Role.ANSWER,
            Role.OBJECT_ZOOM, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.ACTION, Role.ACTION, Role.ANSWER,
        ),
    ), tail = listOf(
        listOf(Role.ACTION, Role.ACTION),
        listOf(Role.PLACE_PAN),
    )),

    QA("Question and answer", "Pregunta y respuesta", "Вопрос-ответ", listOf(
        listOf(
            Role.QUESTION, Role.ANSWER, Role.HERO_DETAIL, Role.HERO_DETAIL,
            Role.QUESTION, Role.ANSWER,
            Role.ACTION, Role.ACTION, Role.QUESTION, Role.ANSWER,
        ),
        listOf(
            Role.HERO_DETAIL, Role.HERO_DETAIL, Role.QUESTION, Role.ANSWER,
            Role.ACTION, Role.ACTION, Role.QUESTION, Role.ANSWER,
            Role.PLACE_PAN, Role.QUESTION, Role.ANSWER,
        ),
    ), tail = listOf(
        listOf(Role.QUESTION, Role.ANSWER),
        listOf(Role.ACTION, Role.ACTION),
    )),

    APPROACH("Changing shots", "Cambio de planos", "Смена планов", listOf(
        listOf(
            Role.PLACE_PAN, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.OBJECT_ZOOM,
            Role.PLACE_PAN, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.OBJECT_ZOOM,
            Role.ACTION, Role.ACTION, Role.ANSWER,
        ),
        listOf(
            Role.OBJECT_ZOOM, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.PLACE_PAN,
            Role.OBJECT_ZOOM, Role.HERO_DETAIL, Role.HERO_DETAIL, Role.PLACE_PAN,
            Role.ACTION, Role.ACTION, Role.ANSWER,
        ),
    ), tail = listOf(
        listOf(Role.PLACE_PAN, Role.HERO_DETAIL, Role.HERO_DETAIL),
        listOf(Role.OBJECT_ZOOM),
    )),
    ;

    /**
     * Because the when is exhaustive over Lang, adding a language requires a label for it here.
     */
    fun label(lang: Lang) = when (lang) { Lang.EN -> en; Lang.ES -> es; Lang.RU -> ru }

    fun program(seed: Int): List<Role> {
        // mod keeps the index non-negative for negative seeds. For example, seed -1 with two
        // programs picks index 1, and seed 3 also picks index 1.
        val base = programs[seed.mod(programs.size)]
        // Two of every three seeds return the chosen sequence unchanged.
        if (seed.mod(3) != 0) return base
        // Every third seed gets a JOKER after the first shot in the second half where half-bar shots
        // are paired up, the shot is not a QUESTION and no run of the same role is split.
        var halves = 0
        // firstOrNull visits indices in order and stops at the first match, so halves counts the
        // sub-bar shots up to and including i exactly once. With 11 roles, i must be at least 4.
        // For a candidate at index i, the JOKER goes after it, at i+1. If no index qualifies, at
        // becomes base.size and the JOKER is appended at the end.
        val at = base.indices.firstOrNull { i ->
            if (RecipeRoles.spec(base[i]).bars < 1.0) halves++
            i + 1 >= base.size / 2 && halves % 2 == 0 && base[i] != Role.QUESTION &&
                (i + 1 >= base.size || base[i + 1] != base[i])
        }?.let { it + 1} ?: base.size
        // The result holds one more role than the base sequence.
        return base.take(at) + Role.JOKER + base.drop(at)
    }
}
