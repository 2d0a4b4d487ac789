package com.norbero.videshorts.recipe

/**
 * The montage's output aspect and its render size.
 */
enum class Aspect(val id: String, val width: Int, val height: Int) {
    PORTRAIT("9:16", 720, 1280),
    LANDSCAPE("16:9", 1280, 720),
    SQUARE("1:1", 720, 720),
    ;

    companion object {
        val DEFAULT: Aspect = PORTRAIT
        /**
         * An unknown id gives null, not [DEFAULT].
         */
        fun fromId(id: String): Aspect? = entries.firstOrNull { it.id == id }
    }
}
