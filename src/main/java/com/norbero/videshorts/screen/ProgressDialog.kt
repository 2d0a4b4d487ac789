/*
 * Builds a non-cancelable alert dialog that holds a spinner beside a text line, and shows it at
 * once from show. The returned handle keeps the dialog and its TextView, so step can replace the
 * message and dismiss can close the dialog.
 */
package com.norbero.videshorts.screen

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norbero.videshorts.extension.dip

/** A plain spinner dialog with a message line. */
class ProgressDialog private constructor(
    private val dialog: AlertDialog,
    private val message: TextView,
) {
    fun step(text: String) {
        message.text = text
    }

    fun dismiss() {
        // The isShowing check lets repeated calls pass, and runCatching swallows any exception
        // thrown while dismissing.
        if (dialog.isShowing) runCatching { dialog.dismiss() }
    }

    companion object {
        fun show(context: Context, title: String, text: String): ProgressDialog {
            val message = TextView(context).apply { this.text = text }
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dip(24), dip(16), dip(24), dip(16))
                // The spinner is 36 dp square, with a 16 dp gap before the text.
                addView(ProgressBar(context), LinearLayout.LayoutParams(dip(36), dip(36)).apply { rightMargin = dip(16) })
                addView(message)
            }
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setCancelable(false)
                .show()
            return ProgressDialog(dialog, message)
        }
    }
}
