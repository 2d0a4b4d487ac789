package com.norbero.videshorts.recipe

/**
 * One piece of user-facing text in the languages an app supplied.
 */
class LocalText private constructor(private val byTag: Map<String, String>) {

    /**
     * The [lang]'s text, else the English slot, else any slot, else empty.
     */
    fun get(lang: Lang): String =
        byTag[lang.tag] ?: byTag[Lang.EN.tag] ?: byTag.values.firstOrNull() ?: ""

    /**
     * True when nothing was supplied or every value was blank after trimming. [get] then returns
     * "".
     */
    val isBlank: Boolean get() = byTag.isEmpty()

    companion object {
        // [get] on this always returns "".
        val EMPTY = LocalText(emptyMap())

        /** From the supplied slots, keys verbatim, values trimmed, empty values dropped. */
        fun of(byTag: Map<String, String>): LocalText =
            LocalText(byTag.mapValues { (_, v) -> v.trim() }.filterValues { it.isNotEmpty() })

        /** A single text without a language tag. */
        fun plain(text: String): LocalText = of(mapOf("" to text))
    }
}
