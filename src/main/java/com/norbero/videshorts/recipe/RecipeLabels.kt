package com.norbero.videshorts.recipe

import android.content.Context
import com.norbero.videshorts.R

/** User-facing label for each [ShotType]. */
fun ShotType.label(context: Context): String = context.getString(when (this) {
    ShotType.STATIC -> R.string.recipe_type_static
    ShotType.PAN_LEFT -> R.string.recipe_type_pan_left
    ShotType.PAN_RIGHT -> R.string.recipe_type_pan_right
    ShotType.ZOOM_IN -> R.string.recipe_type_zoom_in
    ShotType.ZOOM_OUT -> R.string.recipe_type_zoom_out
})

/** User-facing label for each [TransitionType]. */
fun TransitionType.label(context: Context): String = context.getString(when (this) {
    TransitionType.DISSOLVE -> R.string.recipe_transition_dissolve
    TransitionType.FADE_BLACK -> R.string.recipe_transition_fade_black
})

/** Plural summary of the recipe's name and shot count; open-ended recipes use their own plural. */
fun Recipe.label(context: Context): String {
    val n = shots.size
    // Open-ended recipes pick a separate plural resource, though the count is still the shot
    // count.
    val plural = if (openEnded) R.plurals.recipe_label_open else R.plurals.recipe_label_fixed
    // The first n picks the plural form; name and n then fill the format arguments in that order.
    return context.resources.getQuantityString(plural, n, name, n)
}
