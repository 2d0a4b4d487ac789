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
        choices: List<Recipe>,
        markCurrentId: String?,
        onPick: () -> Unit,
        onSelect: (Recipe) -> Unit,
    ) {
        // With no recipes nothing is shown and neither callback fires.
        if (choices.isEmpty()) return
        // A null or unmatched markCurrentId preselects the first recipe instead.
        var checked = choices.indexOfFirst { it.id == markCurrentId }.coerceAtLeast(0)
        val names = choices
            .map { it.label(context).let { l -> if (it.id == markCurrentId) context.getString(R.string.recut_current, l) else l } }
            .toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(names, checked) { _, which -> checked = which }
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(R.string.recut_own_track) { _, _ -> onPick() }
            .setPositiveButton(R.string.recut_action) { _, _ -> onSelect(choices[checked]) }
            .show()
    }
}
