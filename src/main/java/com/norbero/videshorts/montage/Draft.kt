/*
 * Holds a generated montage of shots paired by index with roles, plus its notes, genre, dramaturgy
 * and seed, and renders it as a one-line storyboard of role groups with their length in bars.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.Shot

class Draft(
    val startMs: Long,
    val shots: List<Shot>,
    val roles: List<Role>,
    private val beats: List<Int>,
    val notes: List<String>,
    val genre: Genre,
    val dramaturgy: Dramaturgy,
    val seed: Int,
    val devNotes: List<String>,
) {
    fun storyboard(barMs: Double, lang: Lang): String {
        val groups = mutableListOf<String>()
        var i = 0
        while (i < roles.size) {
            var dur = 0L
            var j = i
            // Extends the run while the role repeats and sums the durations of those shots, which
            // assumes shots has an entry for every role index.
            while (j < roles.size && roles[j] == roles[i]) dur += shots[j++].durationMs
            val bars = Math.round(dur / barMs)
            // Groups under 0.99 bar read as a half bar. For example, with barMs 2000, a 1000 ms
            // group gives 0.5 and shows as ½, while a 3000 ms group rounds from 1.5 to 2 bars.
            val len = barsText(bars, half = dur / barMs < 0.99, lang)
            val name = roles[i].label(lang)
            val count = if (j - i > 1) " ×${j - i}" else ""
            groups.add("$name$count ($len)")
            i = j
        }
        return groups.joinToString(" → ")
    }

    private fun barsText(bars: Long, half: Boolean, lang: Lang): String = when (lang) {
        Lang.EN -> if (half) "½ bar" else "$bars bar${if (bars == 1L) "" else "s"}"
        Lang.ES -> if (half) "½ compás" else if (bars == 1L) "1 compás" else "$bars compases"
        Lang.RU -> if (half) "½ т." else "$bars т."
    }
}
