package com.norbero.videshorts.screen

import android.content.Context
import com.norbero.videshorts.R
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.Recutter
import com.norbero.videshorts.montage.ShotCut
import com.norbero.videshorts.service.SessionRecutter

/** Presentation formatting for the series recorder; every string comes from the app `Context`. */

/** The one-line warning for a footage slot shorter than its minimum, with the minimum in seconds. */
fun Context.tooShortText(cut: ShotCut): String =
    getString(R.string.preview_too_short, FfmpegCommands.seconds(cut.minUsableMs))

/** The hint shown when a shot's sound is toggled — mic-on/mic-off phrase picked by the level
 *  just set (0 → off, anything above → on). */
fun Context.soundToggledText(order: Int, level: Float): String =
    getString(
        if (level > 0f) R.string.preview_sound_on else R.string.preview_sound_off,
        order,
    )

/** A recut outcome as one line of plurals; zero counts other than "placed" are left out. */
fun Context.recutStatsText(stats: Recutter.Stats): String {
    val parts = buildList {
        // "Placed" is always added, even at zero, so the line is never empty; its count both picks
        // the plural form and fills the format.
        add(resources.getQuantityString(R.plurals.recut_stats_placed, stats.placed, stats.placed))
        // Padded uses a plain string, so its wording does not change with the count.
        if (stats.padded > 0) add(getString(R.string.recut_stats_padded, stats.padded))
        if (stats.skipped > 0) add(resources.getQuantityString(R.plurals.recut_stats_skipped, stats.skipped, stats.skipped))
        if (stats.dropped > 0) add(resources.getQuantityString(R.plurals.recut_stats_dropped, stats.dropped, stats.dropped))
    }
    // With placed 3, skipped 1 and the rest zero, two parts are joined by " · ".
    return parts.joinToString(" · ")
}

/** The text a recut failure shows — a zero-fit recut carries the plan's [Recutter.Stats] so the
 *  error explains itself; any other error shows its message. */
fun Context.recutErrorText(e: Throwable): String = when (e) {
    is SessionRecutter.NothingFits -> getString(R.string.recut_nothing_fits, recutStatsText(e.stats))
    else -> e.message ?: ""
}
