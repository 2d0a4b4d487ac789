package com.norbero.videshorts.recipe

/**
 * A target language an app may ask for.
 */
enum class Lang(val tag: String) {
    EN("en"),
    ES("es"),
    RU("ru");

    companion object {
        /**
         * Parses a tag leniently: `EN`, `en-US`, `en_US` → the known language, `EN` for
         * anything else (and for null).
         */
        fun of(tag: String?): Lang {
            // "en-US" and "EN_us" both reduce to "en". A null tag reduces to "", which matches no
            // entry and so falls back to EN.
            val primary = (tag ?: "").substringBefore('-').substringBefore('_').lowercase()
            return entries.firstOrNull { it.tag == primary } ?: EN
        }
    }
}
