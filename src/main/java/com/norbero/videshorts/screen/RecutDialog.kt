/*
 * Shows an alert dialog that lists recipe labels as single choices, with the recipe matching
 * currentId preselected and wrapped in the recut_current string. The positive button passes the
 * chosen recipe to onRecipe, the neutral button calls onOwnTrack, and cancel does nothing.
 */
package com.norbero.videshorts.screen

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.norbero.videshorts.R
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.label

/**
 * Single-choice picker over recipes, with the current one marked, plus a
 * "cut to your own track" action.
 */
object RecutDialog {
    fun show(
        context: Context,
        title: String,
        recipes: List<Recipe>,
        currentId: String?,
        onOwnTrack: () -> Unit,
        onRecipe: (Recipe) -> Unit,
    ) {
        // With no recipes, no dialog appears and neither callback runs.
        if (recipes.isEmpty()) return
        // An unmatched or null currentId gives -1, which is raised to 0 so the first recipe starts
        // checked; the list listener then updates this value.
        var checked = recipes.indexOfFirst { it.id == currentId }.coerceAtLeast(0)
        val names = recipes
            .map { it.label(context).let { l -> if (it.id == currentId) context.getString(R.string.recut_current, l) else l } }
            .toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(names, checked) { _, which -> checked = which }
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(R.string.recut_own_track) { _, _ -> onOwnTrack() }
            .setPositiveButton(R.string.recut_action) { _, _ -> onRecipe(recipes[checked]) }
            .show()
    }
}
