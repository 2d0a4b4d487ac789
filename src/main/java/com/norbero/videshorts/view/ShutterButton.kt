/*
 * Draws a circular shutter as a ring around a filled inner shape whose form follows a progress
 * value from 0 to 1. Setting recording animates progress toward 1 or 0, and each animation frame
 * stores the new value and invalidates. onDraw then derives the inner shape's size and corner
 * radius from progress, so the same code draws the record dot, the stop square and every stage
 * between them.
 */
package com.norbero.videshorts.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.norbero.videshorts.R

/** The shutter: a ring around a record dot that morphs into a rounded stop
 *  square while recording. */
class ShutterButton @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

  var recording = false
    set(value) {
      // Repeating the current value must not restart the animation.
      if (field == value) return
      field = value
      // Cancelling first keeps two animators from writing progress at once.
      animator?.cancel()
      // Starting from the current progress lets a mid-animation toggle reverse smoothly instead of
      // jumping.
      animator = ValueAnimator.ofFloat(progress, if (value) 1f else 0f)
        .apply {
          duration = 220
          interpolator = DecelerateInterpolator()
          addUpdateListener { setProgress(it.animatedValue as Float) }
          start()
        }
    }

  private val density = resources.displayMetrics.density
  private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = 3.5f * density
    color = ContextCompat.getColor(context, R.color.camera_icon)
  }
  private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.record)
  }
  private var animator: ValueAnimator? = null
  /**
   * 0 draws the record dot and 1 draws the stop square.
   */
  private var progress = 0f
  private val inner = RectF()

  init {
    isClickable = true
    isFocusable = true
  }

  private fun setProgress(value: Float) {
    progress = value
    invalidate()
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    // A disabled button is drawn at 40% opacity.
    alpha = if (enabled) 1f else 0.4f
  }

  override fun onDraw(canvas: Canvas) {
    val cx = width / 2f
    val cy = height / 2f
    val outer = minOf(width, height) / 2f
    // The stroke is centred on the path, so insetting by half its width keeps the ring inside the
    // view.
    val radius = outer - ringPaint.strokeWidth / 2f
    canvas.drawCircle(cx, cy, radius, ringPaint)

    val innerRadius = radius - ringPaint.strokeWidth / 2f - 4f * density
    // The inner shape shrinks to 60% at full progress, e.g. an inner radius of 50 becomes 30.
    val size = innerRadius * (1f - 0.4f * progress)
    inner.set(cx - size, cy - size, cx + size, cy + size)
    // Circle glyph morphs into a rounded square "stop" as recording starts.
    val corner = size * (1f - progress) + 6f * density * progress
    // corner equals size at progress 0, which makes the rect a circle, and is 6dp at progress 1.
    // For example, with size 40, density 2 and progress 0.5, corner = 20 + 6 = 26.
    canvas.drawRoundRect(inner, corner, corner, innerPaint)
  }

  override fun onDetachedFromWindow() {
    // This stops update callbacks from invalidating a view that has left the window.
    animator?.cancel()
    super.onDetachedFromWindow()
  }
}
