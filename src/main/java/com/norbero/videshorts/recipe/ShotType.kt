/*
 * Framings a shot can use, each with a string id and a flag for camera movement.
 */
package com.norbero.videshorts.recipe

/** How a shot's clip is framed. */
enum class ShotType(val id: String, val isMoving: Boolean) {
    STATIC("static", false),
    PAN_LEFT("pan-left", true),
    PAN_RIGHT("pan-right", true),
    ZOOM_IN("zoom-in", true),
    ZOOM_OUT("zoom-out", true),
    ;

    companion object {
        /**
         * Returns null for an unknown id.
         */
        fun fromId(id: String) = values().firstOrNull { it.id == id }
    }
}
