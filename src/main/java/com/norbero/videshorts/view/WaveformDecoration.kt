package com.norbero.videshorts.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbero.videshorts.montage.StripTimeline
import com.norbero.videshorts.montage.Waveform
import kotlin.math.sqrt

/**
 * The strip's rulers: bar lines on the beat grid and an amplitude band from
 * the music envelope, both plotted against time through the [timeline] so they
 * stay true as cells resize. Also a playhead hairline for scrubbing and
 * playback.
 */
class WaveformDecoration : RecyclerView.ItemDecoration() {

  var timeline: StripTimeline? = null
  var waveform: Waveform? = null
  var beatMs: Double? = null
  /** Bar lines land every [beatsPerBar] beats. */
  var beatsPerBar: Int = 4
  /** Where this montage's music starts in the song, and the song's length —
   *  so the amplitude band matches what is actually heard. */
  var musicStartMs: Long = 0
  var trackMs: Long = 0
  /** Montage time to draw a scrub/playback line at; null hides it. */
  var playheadMs: Long? = null

  private val wavePaint = Paint().apply { color = 0x80FFFFFF.toInt() }
  private val beatPaint = Paint().apply { color = 0x30FFFFFF; strokeWidth = 1f }
  private val barPaint = Paint().apply { color = 0x70FFFFFF; strokeWidth = 2f }
  private val playheadPaint = Paint().apply { color = 0xE6FFFFFF.toInt(); strokeWidth = 4f }

  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    val tl = timeline ?: return
    val scrollX = scrollOffset(parent, tl)
    val height = parent.height.toFloat()
    val center = height / 2f

    waveform?.let { wave ->
      for (x in 0 until parent.width) {
        // Pixels with no montage time under them draw no band.
        val montage = tl.timeAt(x + scrollX) ?: continue
        val level = wave.at(musicTime(montage))
        // sqrt: quiet passages stay visible instead of vanishing.
        val amp = (sqrt(level.toDouble()).toFloat() * height * 0.45f)
        c.drawRect(x.toFloat(), center - amp, x + 1f, center + amp, wavePaint)
      }
    }

    // With a zero or negative beat the loop below would never move forward in time, so nothing is
    // drawn.
    beatMs?.let { beat ->
      if (beat <= 0) return@let
      // Only the first beat inside the visible window matters; find it without
      // walking from time zero.
      var index = ((tl.timeAt(scrollX) ?: 0L) / beat).toLong().coerceAtLeast(0L)
      while (true) {
        // The loop ends when a beat falls past the timeline or past the right edge.
        val x = tl.xAt((index * beat).toLong()) ?: break
        val vx = x - scrollX
        if (vx > parent.width) break
        // Bar lines span the full height; other beats span only the middle 30%–70%.
        val bar = index % beatsPerBar == 0L
        c.drawLine(vx.toFloat(), if (bar) 0f else height * 0.3f,
          vx.toFloat(), if (bar) height else height * 0.7f,
          if (bar) barPaint else beatPaint)
        index++
      }
    }
  }

  override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    val tl = timeline ?: return
    val time = playheadMs ?: return
    val x = tl.xAt(time) ?: return
    val vx = (x - scrollOffset(parent, tl)).toFloat()
    if (vx < 0 || vx > parent.width) return
    c.drawLine(vx, 0f, vx, parent.height.toFloat(), playheadPaint)
  }

  /** Horizontal scroll position of [parent], for converting view x to montage
   *  time from outside a draw pass. Null while the timeline is unknown. */
  fun scrollOffset(parent: RecyclerView): Int? =
    timeline?.let { scrollOffset(parent, it) }

  private fun scrollOffset(parent: RecyclerView, tl: StripTimeline): Int {
    // Without a linear layout manager, or when the first visible cell is unknown to the timeline,
    // RecyclerView's own estimate is used.
    val lm = parent.layoutManager as? LinearLayoutManager
      ?: return parent.computeHorizontalScrollOffset()
    val first = lm.findFirstVisibleItemPosition()
    if (first == RecyclerView.NO_POSITION || first >= tl.cells.size) {
      return parent.computeHorizontalScrollOffset()
    }
    val view = lm.findViewByPosition(first) ?: return parent.computeHorizontalScrollOffset()
    val padding = parent.paddingLeft
    // The offset comes from the timeline: cellX 500 with the cell's left edge 40px before the
    // padding gives 540.
    return tl.cellX(first) - (view.left - padding)
  }

  private fun musicTime(montageMs: Long): Long {
    val t = musicStartMs + montageMs
    // Past the song's end the amplitude wraps to its start: start 170000, montage 20000, track
    // 180000 reads at 10000. A trackMs of 0 turns wrapping off.
    return if (trackMs > 0 && t >= trackMs) t % trackMs else t
  }

  // No outsets: the decorations draw over the cells without shifting them.
  override fun getItemOffsets(
    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
  ) = outRect.set(0, 0, 0, 0)
}
