package com.norbero.videshorts.recipe

/** A join between two shots, with the name of its xfade transition. */
enum class TransitionType(val id: String, val xfade: String) {
    DISSOLVE("dissolve", "fade"),
    FADE_BLACK("fade-black", "fadeblack"),
    ;

    companion object {
        /**
         * Matches on id only, never on xfade; unknown ids give null.
         */
        fun fromId(id: String) = values().firstOrNull { it.id == id }
    }
}
