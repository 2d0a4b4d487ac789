package com.norbero.videshorts.montage

/**
 * Strip-x ⇄ montage-time mapping built from the cell widths (multiples of the slot width per
 * [StripCell.slots]). The montage is variable-slot, so the mapping is linear only within a cell.
 */
class StripTimeline(val cells: List<StripCell>, private val slotPx: Int) {
    /** Cumulative strip-x where each cell starts, plus the total width at the end. */
    private val xStarts: IntArray = IntArray(cells.size + 1).also { xs ->
        var x = 0
        cells.forEachIndexed { i, cell -> xs[i] = x; x += cell.slots * slotPx }
        xs[cells.size] = x
    }

    /** Total width of the content in pixels. */
    val widthPx: Int get() = xStarts.last()

    /** Total duration of the montage in ms. */
    val durationMs: Long get() = cells.lastOrNull()?.endMs ?: 0

    /** Left edge of [index] in the content, px. */
    fun cellX(index: Int): Int = xStarts[index]

    /** Width of [index] in px. */
    fun cellWidth(index: Int): Int = cells[index].slots * slotPx

    /** The montage time (ms) under strip-x [x]; null outside the content. */
    fun timeAt(x: Int): Long? {
        if (x < 0 || x >= widthPx) return null
        // Binary search for the last cell starting at or before x.
        var lo = 0
        var hi = cells.size - 1
        while (lo < hi) {
            // Rounding mid up makes lo = mid always progress; rounding down would loop forever
            // when hi = lo + 1.
            val mid = (lo + hi + 1) / 2
            if (xStarts[mid] <= x) lo = mid else hi = mid - 1
        }
        val i = lo
        val c = cells[i]
        val w = cellWidth(i)
        // Guards the division when slotPx is 0.
        if (w <= 0) return c.startMs
        // A cell at 3000 ms lasting 2000 ms and 240 px wide, hit 60 px in, gives 3000 + 60 * 2000
        // / 240 = 3500; the division truncates.
        return c.startMs + (x - xStarts[i]) * c.durationMs / w
    }

    /** The strip x of montage time [timeMs]; null outside the montage.
     *  [timeMs] may sit on a cell start (= the boundary with the previous cell in strip x).
     *  [durationMs] itself maps to the end. */
    fun xAt(timeMs: Long): Int? {
        if (timeMs < 0 || cells.isEmpty()) return null
        // The exact end maps to the right edge; anything later is outside.
        if (timeMs >= durationMs) return if (timeMs == durationMs) widthPx else null
        // Binary search for the last cell starting at or before timeMs.
        var lo = 0
        var hi = cells.size - 1
        while (lo < hi) {
            val mid = (lo + hi + 1) / 2
            if (cells[mid].startMs <= timeMs) lo = mid else hi = mid - 1
        }
        val i = lo
        val c = cells[i]
        // A zero-length cell maps to its left edge and avoids dividing by zero.
        if (c.durationMs <= 0) return xStarts[i]
        // The inverse of timeAt: 3500 ms in that cell gives its left edge + 500 * 240 / 2000 = +60
        // px.
        return xStarts[i] + ((timeMs - c.startMs) * cellWidth(i) / c.durationMs).toInt()
    }
}
