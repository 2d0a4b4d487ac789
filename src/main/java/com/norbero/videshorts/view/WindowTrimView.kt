package com.norbero.videshorts.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.norbero.videshorts.montage.WindowTrim
import com.norbero.videshorts.service.FrameSeeker
import com.google.android.material.R
import com.google.android.material.color.MaterialColors
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Trim timeline for one clip: a frame strip over a [WindowTrim] track, a
 * fixed-length window that slides along it, dimmed outside the window, and a
 * hatched snow zone for the padding past the end of the recording. Pressing a
 * handle selects that edge; any drag moves the whole window.
 */
class WindowTrimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    enum class Edge { START, END }

    /** Reported on press and whenever the dragged window start changes. */
    var onDrag: ((startMs: Long) -> Unit)? = null
    /** Fired when a press on a handle switches the selected edge. */
    var onEdgeChanged: ((Edge) -> Unit)? = null

    /** Fired on release or cancel with the final window start. */
    var onRelease: ((startMs: Long) -> Unit)? = null
    var edge: Edge = Edge.START
        set(value) { field = value; invalidate() }

    private var file: File? = null
    private var padMs = 0L
    private var startMs = 0L
    private var trim: WindowTrim? = null

    private var frames: Array<Bitmap?> = emptyArray()
    private var framesKey: Pair<File, Int>? = null
    private var framesJob: Job? = null

    private val density = resources.displayMetrics.density
    private val handleW = 14f * density
    private val accent = MaterialColors.getColor(this, R.attr.colorPrimary)
    private val onAccent = MaterialColors.getColor(this, R.attr.colorOnPrimary)
    // Opaque backing under the tiles, so frameless parts of the strip read as empty footage.
    private val backPaint = Paint().apply { color = 0xFF14161B.toInt() }
    private val scrimPaint = Paint().apply { color = 0xA6000000.toInt() }
    private val windowPaint = Paint().apply { color = accent; alpha = 56 }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        color = accent
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accent }
    private val gripPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = onAccent
        strokeWidth = 1.5f * density
        strokeCap = Paint.Cap.ROUND
    }
    private val hatchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x66FFFFFF
        strokeWidth = 1.5f * density
    }
    private val snowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xCCFFFFFF.toInt()
        textSize = 14f * density
        textAlign = Paint.Align.CENTER
    }

    /**
     * The track spans `maxStartMs + durationMs`; its last [padMs] are padding past
     * the recording.
     */
    fun show(file: File, startMs: Long, durationMs: Long, maxStartMs: Long, padMs: Long) {
        val trackMs = maxStartMs + durationMs
        this.file = file
        this.padMs = padMs
        this.startMs = startMs
        // The recorded part ends `padMs` before the track end. With maxStart 5000, duration 3000
        // and pad 1000, the track is 8000 ms and the recording 7000 ms.
        this.trim = WindowTrim(trackMs, durationMs, maxStartMs, trackMs - padMs, trackWidth())
        ensureFrames()
        invalidate()
    }

    /**
     * One handle width is reserved on each side, so the track starts at `handleW`.
     */
    private fun trackWidth() = (width - 2 * handleW).coerceAtLeast(0f)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // WindowTrim holds the pixel width, so it is rebuilt on every resize with the same
        // timings.
        trim = trim?.let {
            WindowTrim(it.trackMs, it.durationMs, it.maxStartMs, it.recordedMs, trackWidth())
        }
        ensureFrames()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ensureFrames()
    }

    override fun onDetachedFromWindow() {
        // Dropping the key lets the strip load again once the view is shown anew.
        framesJob?.cancel()
        framesJob = null
        framesKey = null
        super.onDetachedFromWindow()
    }

    private fun ensureFrames() {
        val file = file ?: return
        val trim = trim ?: return
        val trackW = trackWidth().toInt()
        val trackH = height
        if (trackW <= 0 || trackH <= 0) return
        if (framesKey == (file to trackW)) return   // same file and width: keep the loaded strip
        // The key is set before the load starts, so a second call with the same file and width
        // never starts a second load.
        framesKey = file to trackW
        framesJob?.cancel()
        // Clear the old strip so frames of another file or width are never drawn while the new
        // ones load.
        frames = emptyArray()
        val recorded = trim.recordedMs
        val trackMs = trim.trackMs
        // Frames load on the view's lifecycle scope; without an owner (a detached view) the key is
        // dropped, so the strip loads once the view is attached.
        val lifecycle = findViewTreeLifecycleOwner() ?: run { framesKey = null; return }
        framesJob = lifecycle.lifecycleScope.launch(Dispatchers.IO) {
            try {
                FrameSeeker(file).use { seeker ->
                    val first = seeker.frameAt(0, trackH * 2) ?: return@use
                    val frameW = trackH.toFloat() * first.width / first.height
                    // One tile per frame width at the track height, capped at 24 tiles. With a 600
                    // px track, 100 px height and a 16:9 first frame, tiles are about 178 px wide,
                    // so 4 tiles.
                    val count = ceil(trackW / frameW).toInt().coerceIn(1, 24)
                    // The view gets the array right away and redraws as each slot fills.
                    val local = arrayOfNulls<Bitmap>(count)
                    local[0] = first
                    withContext(Dispatchers.Main) { frames = local; invalidate() }
                    for (i in 1 until count) {
                        if (!isActive) break
                        // Sample the middle of each cell along the track, never past the recording.
                        val atMs = (trackMs * (i + 0.5) / count).toLong()
                            .coerceAtMost((recorded - 1).coerceAtLeast(0))
                        local[i] = seeker.frameAt(atMs, trackH * 2)
                        withContext(Dispatchers.Main) { invalidate() }
                    }
                }
            } catch (e: Throwable) {
                // A failed strip just leaves the window without frames.
                if (e is CancellationException) throw e
                Timber.e(e, "trim frames %s", file.name)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val trim = trim ?: return
        val left = handleW
        val right = width - handleW
        val h = height.toFloat()
        val radius = 8f * density
        clip.reset()
        rect.set(left, 0f, right, h)
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        // Opaque backing first, tiles on top: gaps between tiles stay dark.
        canvas.drawRect(rect, backPaint)

        if (frames.isNotEmpty()) {
            // Cells split the track evenly whatever the frames' aspect ratio. The crop below fills
            // each cell.
            val cellW = (right - left) / frames.size
            frames.forEachIndexed { i, bmp ->
                if (bmp == null) return@forEachIndexed
                // center-crop into the cell: no distortion, no stretching
                val scale = maxOf(cellW / bmp.width.toFloat(), h / bmp.height)
                // Capped at the bitmap size so float rounding cannot push the source rect past the
                // bitmap.
                val srcW = (cellW / scale).toInt().coerceAtMost(bmp.width)
                val srcH = (h / scale).toInt().coerceAtMost(bmp.height)
                src.set((bmp.width - srcW) / 2, (bmp.height - srcH) / 2,
                    (bmp.width + srcW) / 2, (bmp.height + srcH) / 2)
                rect.set(left + i * cellW, 0f, left + (i + 1) * cellW, h)
                canvas.drawBitmap(bmp, src, rect, bitmapPaint)
            }
        }

        if (padMs > 0) {
            // Snow starts where the recording ends; the rest of the track is padding.
            val snowX = left + trim.xOf(trim.recordedMs)
            canvas.drawRect(snowX, 0f, right, h, scrimPaint)
            // Each hatch line runs 45° across the full height. Starting one height left of the
            // snow edge fills the zone from its first pixel, and the clip trims the overhang.
            var x = snowX - h
            while (x < right) { canvas.drawLine(x, h, x + h, 0f, hatchPaint); x += 10f * density }
            canvas.drawText("❄", (snowX + right) / 2, h / 2 + 5 * density, snowPaint)
        }

        // tinted window, dimmed either side of it
        val windowL = left + trim.xOf(startMs)
        val windowR = left + trim.xOf(startMs + trim.durationMs)
        canvas.drawRect(left, 0f, windowL, h, scrimPaint)
        canvas.drawRect(windowR, 0f, right, h, scrimPaint)
        canvas.drawRect(windowL, 0f, windowR, h, windowPaint)
        // Restore before the border and handles: the handles sit outside the window and can fall
        // outside the clipped track.
        canvas.restore()

        // Inset by half the stroke so the border's top and bottom are not cut off at the view
        // edges.
        rect.set(windowL, borderPaint.strokeWidth / 2, windowR, h - borderPaint.strokeWidth / 2)
        canvas.drawRect(rect, borderPaint)

        // The start handle sits left of the window and the end handle right of it, both outside
        // the window.
        drawHandle(canvas, windowL - handleW, Edge.START)
        drawHandle(canvas, windowR, Edge.END)
    }

    /**
     * Reused by every draw instead of being allocated per frame.
     */
    private val rect = RectF()
    private val src = Rect()
    private val clip = Path()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    private fun drawHandle(canvas: Canvas, x: Float, forEdge: Edge) {
        val h = height.toFloat()
        val radius = 8f * density
        // The selected edge's handle is opaque; the other one is partly transparent.
        handlePaint.alpha = if (forEdge == edge) 255 else 153
        rect.set(x, 0f, x + handleW, h)
        canvas.drawRoundRect(rect, radius, radius, handlePaint)
        val cx = x + handleW / 2
        val g = 2.5f * density
        gripPaint.alpha = if (forEdge == edge) 255 else 170
        canvas.drawLine(cx - g, h * 0.35f, cx - g, h * 0.65f, gripPaint)
        canvas.drawLine(cx + g, h * 0.35f, cx + g, h * 0.65f, gripPaint)
    }

    private var dragging: WindowTrim.Target? = null
    private var downX = 0f
    private var dragFromMs = 0L

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val trim = trim ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // WindowTrim works in track coordinates; the strip starts after the left handle.
                val target = trim.hit(event.x - handleW, startMs, 22f * density) ?: return false
                // Keeps scrolling parents from taking over a horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                dragging = target
                downX = event.x
                dragFromMs = startMs
                val picked = when (target) {
                    WindowTrim.Target.START -> Edge.START
                    WindowTrim.Target.END -> Edge.END
                    // A press on the window body keeps the current edge.
                    WindowTrim.Target.BODY -> edge
                }
                if (picked != edge) {
                    edge = picked
                    onEdgeChanged?.invoke(picked)
                }
                // Reported on press even if the finger never moves.
                onDrag?.invoke(startMs)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                dragging ?: return false
                // The new start comes from the start at press time and the total finger travel, so
                // rounding never builds up over many move events.
                val next = trim.dragged(dragFromMs, event.x - downX)
                if (next != startMs) {
                    startMs = next; invalidate(); onDrag?.invoke(next)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging ?: return false
                dragging = null
                // A cancelled drag puts the window back where the press found it.
                if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    startMs = dragFromMs
                    invalidate()
                }
                onRelease?.invoke(startMs)
                return true
            }
        }
        // Other actions get the default handling.
        return super.onTouchEvent(event)
    }
}
