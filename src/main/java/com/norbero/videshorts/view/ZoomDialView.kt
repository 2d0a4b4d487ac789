package com.norbero.videshorts.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.norbero.videshorts.screen.main.CinematicZoom
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The cinematic-zoom dial drawn beside the finger while a shutter drag zooms: a scale whose ticks
 * sit where the drag reaches each whole zoom ([CinematicZoom.dpOf]), the live zoom and the target.
 * An overlay only; it takes no touches.
 */
class ZoomDialView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private var dial: ZoomDial? = null
    private val density = resources.displayMetrics.density
    private val location = IntArray(2)

    private val scalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xAAFFFFFF.toInt()
        strokeWidth = 2f * density
        textSize = 12f * density
    }
    private val zoomPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 4f * density
        textSize = 16f * density
    }
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFC107.toInt()
        strokeWidth = 2f * density
    }

    /** Shows [dial]; null hides the dial. */
    fun setDial(dial: ZoomDial?) {
        this.dial = dial
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val d = dial ?: return
        val range = d.min..d.max
        if (d.max <= d.min) return
        // The anchor is in screen coordinates, the canvas in this view's.
        getLocationOnScreen(location)
        val x = d.anchorX - location[0] - 48f * density
        val y0 = d.anchorY - location[1]
        fun yOf(zoom: Float) = y0 - CinematicZoom.dpOf(zoom, d.origin, range) * density

        canvas.drawLine(x, yOf(d.min), x, yOf(d.max), scalePaint)
        for (z in ceil(d.min).toInt()..floor(d.max).toInt()) {
            val y = yOf(z.toFloat())
            canvas.drawLine(x - 8f * density, y, x + 8f * density, y, scalePaint)
            canvas.drawText("$z×", x - 36f * density, y + 4f * density, scalePaint)
        }
        val target = yOf(d.target)
        canvas.drawLine(x - 12f * density, target, x + 12f * density, target, targetPaint)
        val zoom = yOf(d.zoom)
        canvas.drawLine(x - 12f * density, zoom, x + 12f * density, zoom, zoomPaint)
        canvas.drawText(String.format(Locale.US, "%.1f×", d.zoom), x + 16f * density, zoom + 6f * density, zoomPaint)
    }
}
