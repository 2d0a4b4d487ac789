/*
 * Sorts shots into a fixed set of roles, each with an English, Spanish and Russian label that
 * label() picks by language.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang

/** What each shot is for, with a label per language. */
enum class Role(private val en: String, private val es: String, private val ru: String) {
    OPENING("opening", "apertura", "открытие"),
    HERO("hero", "protagonista", "герой"),
    HERO_DETAIL("detail", "detalle", "деталь"),
    PLACE_PAN("place", "lugar", "место"),
    OBJECT_ZOOM("subject", "objeto", "объект"),
    BREATH("breath", "respiro", "вдох"),
    ACTION("action", "acción", "действие"),
    ANSWER("answer", "respuesta", "ответ"),
    QUESTION("question", "pregunta", "вопрос"),
    JOKER("surprise", "sorpresa", "сюрприз"),
    FINALE("finale", "final", "финал");

    /**
     * Used as an expression, this when must cover every Lang value, so adding a language means
     * adding a label field here.
     */
    fun label(lang: Lang) = when (lang) { Lang.EN -> en; Lang.ES -> es; Lang.RU -> ru }
}
