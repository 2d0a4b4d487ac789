/*
 * Shows a storyboard as a two-line list dialog: StoryboardWords supplies the resource phrasing,
 * Storyboard.rows turns the recipe and cuts into rows, and an ArrayAdapter fills each row's two
 * text views. The title joins the recipe name with Storyboard.summary, and a pick reports the
 * chosen row's order rather than its list position.
 */
package com.norbero.videshorts.screen

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norbero.videshorts.R
import com.norbero.videshorts.montage.ShotCut
import com.norbero.videshorts.montage.Storyboard
import com.norbero.videshorts.recipe.Recipe

/**
 * Wires the [Storyboard] plan to a plain dialog list, built on
 * [androidx.appcompat.app.AlertDialog] with the two-line simple_list_item_2 adapter. [onPick]
 * is only wired for fixed plans; for open-ended plans the rows are not clickable.
 */
object StoryboardDialog {
  /**
   * When the caller passes no status, every order is shown as PLANNED.
   */
  fun show(
    context: Context,
    recipe: Recipe,
    cuts: List<ShotCut>,
    status: (order: Int) -> Storyboard.Status = { Storyboard.Status.PLANNED },
    onPick: ((order: Int) -> Unit)? = null,
  ) {
    val words = StoryboardWords(context)
    val rows = Storyboard.rows(recipe, cuts, words, status)
    val adapter = object : ArrayAdapter<Storyboard.Row>(
      context, android.R.layout.simple_list_item_2, android.R.id.text1, rows
    ) {
      override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super.getView inflates or reuses the row view and puts the row's toString into text1;
        // the next lines then overwrite text1 and text2 with title and subtitle.
        val v = super.getView(position, convertView, parent)
        val row = getItem(position)!!
        v.findViewById<TextView>(android.R.id.text1)!!.text = row.title
        v.findViewById<TextView>(android.R.id.text2)!!.text = row.subtitle
        return v
      }
    }
    val builder = AlertDialog.Builder(context)
      .setTitle(recipe.name + " · " + Storyboard.summary(recipe, words))
      .setNegativeButton(R.string.camera_storyboard_close, null)
    when {
      // which is a position in the same rows list the adapter holds, so rows[which] is the tapped
      // row.
      onPick != null && !recipe.openEnded -> builder.setAdapter(adapter) { _, which ->
        onPick(rows[which].order)
      }
      else -> builder.setAdapter(adapter, null)
    }
    builder.show()
  }
}
