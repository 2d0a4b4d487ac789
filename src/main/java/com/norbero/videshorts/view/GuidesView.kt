/*
 * Draws an optional rule-of-thirds grid and an optional level bar over the view, leaving it
 * transparent when both are off. Each flag's setter triggers a redraw, and onDraw reads the flags
 * and the current roll angle on every pass.
 */
package com.norbero.videshorts.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.android.material.R
import com.google.android.material.color.MaterialColors
import kotlin.math.abs

/** Compositional guides (rule-of-thirds grid) and a roll-angle level, drawn
 *  over the preview. Transparent by default. */
class GuidesView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

  var showGrid = false
    set(value) { field = value; invalidate() }

  var showLevel = false
    set(value) { field = value; invalidate() }

  /** Roll angle, degrees; positive = clockwise. */
  var rollDegrees = 0f
    set(value) {
      field = value
      // The angle only shows when the level is on, so other updates skip the redraw.
      if (showLevel) invalidate()
    }

  /**
   * Multiplies dp sizes into pixels so strokes keep the same physical thickness across screens.
   */
  private val density = resources.displayMetrics.density

  private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = 0x66FFFFFF
    strokeWidth = 1f * density
  }
  private val referencePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = 0x55FFFFFF
    strokeWidth = 1.5f * density
  }
  private val levelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    strokeWidth = 3f * density
    strokeCap = Paint.Cap.ROUND
  }
  private val accent = MaterialColors.getColor(this, R.attr.colorPrimary)

  override fun onDraw(canvas: Canvas) {
    val w = width.toFloat()
    val h = height.toFloat()

    if (showGrid) {
      // i = 1 and 2 give lines at one and two thirds, e.g. w = 900 puts them at x = 300 and 600.
      for (i in 1..2) {
        val x = w * i / 3f
        canvas.drawLine(x, 0f, x, h, gridPaint)
        val y = h * i / 3f
        canvas.drawLine(0f, y, w, y, gridPaint)
      }
    }

    if (showLevel) {
      val cx = w / 2f
      val cy = h / 2f
      // The bar spans 36% of the width, e.g. w = 1000 runs it from x = 320 to 680.
      val half = w * 0.18f
      // Within 1.5 degrees either way counts as level, e.g. -1.2 is level and 1.5 is not.
      val level = abs(rollDegrees) < 1.5f
      // Horizontal reference, never rotated.
      canvas.drawLine(cx - half - 16f * density, cy, cx - half, cy, referencePaint)
      // This right stub mirrors the left one, both sitting just outside the bar's unrotated ends.
      canvas.drawLine(cx + half, cy, cx + half + 16f * density, cy, referencePaint)
      levelPaint.color = if (level) accent else 0xFFFFFFFF.toInt()
      // save/restore limits the rotation to the bar alone.
      canvas.save()
      canvas.rotate(rollDegrees, cx, cy)
      canvas.drawLine(cx - half, cy, cx + half, cy, levelPaint)
      canvas.restore()
    }
  }
}
