package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Aspect

/** Output frame size (px) and frame rate for encoding. */
data class EncodeProfile(val width: Int, val height: Int, val fps: Int = 30) {
    companion object {
        /**
         * Width and height come from the aspect; fps keeps its default of 30.
         */
        fun of(aspect: Aspect) = EncodeProfile(aspect.width, aspect.height)
    }
}
