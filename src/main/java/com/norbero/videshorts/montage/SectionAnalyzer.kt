package com.norbero.videshorts.montage

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln1p
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Energy-based arrangement analysis on the beat grid's bars. From the decoded mono samples it
 * emits per-bar features, section labels and the start of the drop.
 *
 * Labels used here:
 *  - drop = sections whose median energy and median low-band level both sit within 3 dB of the
 *    track's 90th percentile (the loudest-median section if none does);
 *  - build-up = a section whose energy ramps (slope >= 0.3 dB per bar) into a drop;
 *  - breakdown = a quiet middle section (4 dB or more under that percentile);
 *  - intro/outro = the head and the tail.
 */
object SectionAnalyzer {

    enum class Kind(val label: String) {
        INTRO("intro"), BUILD_UP("build-up"), DROP("drop"),
        BREAKDOWN("breakdown"), BODY("body"), OUTRO("outro")
    }

    /** One bar's features. */
    data class Bar(
        val index: Int,           // 0 = bar starting at the first downbeat
        val startMs: Long,
        val energyDb: Float,      // full-band bar power, dB, relative to the track's loudest bar
        val lowDb: Float,         // 0..~150 Hz (kick / bass) energy, trimmed-mean power, dB rel.
        val highDb: Float,        // ~4 kHz+ (hats / air / riser top) energy, dB rel.
        val centroidHz: Float,    // spectral centroid (rising = brighter build)
        val onsetsPerBeat: Float, // transient rate (spectral flux peaks per beat)
        val novelty: Float        // Foote-style checkerboard boundary score in [0,1]
    )

    /** A maximal run of bars of one kind; times are bar-grid aligned. end is exclusive. */
    data class Section(
        val kind: Kind,
        val firstBar: Int,
        val barCount: Int,
        val startMs: Long,
        val endMs: Long,
        val energyDb: Float,      // mean full-band bar energy
        val lowDb: Float,         // mean low-band bar energy
        val centroidHz: Float,    // mean spectral centroid
        val onsetsPerBeat: Float, // mean transient rate
        val slopeDb: Float        // linear energy trend across the section (+ = building)
    ) {
        /**
         * One past the section's final bar, matching the exclusive end.
         */
        val lastBar get() = firstBar + barCount
        override fun toString() = "${kind.label} $firstBar..$lastBar " +
            "(${startMs}–${endMs} ms) %.1f dB, low %.1f, %.0f Hz, %.1f onsets/beat, slope %.2f"
                .format(energyDb, lowDb, centroidHz, onsetsPerBeat, slopeDb)
    }

    data class Structure(
        val bars: List<Bar>,
        val sections: List<Section>,
        val dropMs: Long?   // start of the loudest drop section; null if there are no bars
    ) {
        fun describe(): String = sections.joinToString("\n")

        /**
         * Downsample adjacent-bar features to a coarser grid: groups of [factor] bars merge
         * (energy/onsets/centroid averaged, novelty maxed, start time of the group's first bar
         * kept), and each section covers every merged bar that holds one of its bars. factor <= 1 or no
         * bars returns this unchanged.
         */
        fun rescaled(factor: Int): Structure {
            if (factor <= 1 || bars.isEmpty()) return this
            // The last group may be shorter and is averaged over its own size.
            val merged = bars.chunked(factor).mapIndexed { i, grp ->
                grp.first().copy(
                    index = i,
                    energyDb = grp.map { it.energyDb }.average().toFloat(),
                    lowDb = grp.map { it.lowDb }.average().toFloat(),
                    highDb = grp.map { it.highDb }.average().toFloat(),
                    centroidHz = grp.map { it.centroidHz }.average().toFloat(),
                    onsetsPerBeat = grp.map { it.onsetsPerBeat }.average().toFloat(),
                    novelty = grp.maxOf { it.novelty }
                )
            }
            val sections = sections.map { s ->
                s.copy(firstBar = s.firstBar / factor, barCount = (s.firstBar + s.barCount + factor - 1) / factor - s.firstBar / factor)
            }
            return copy(bars = merged, sections = sections)
        }
    }

    private const val WIN = 1024            // ~23 ms analysis frames (centroid / flux / low band)
    private const val HOP = WIN / 4
    private const val CHECK_KERNEL = 4      // checkerboard half-width, bars (8-bar block score)
    private const val LOW_EDGE_HZ = 150.0   // "low" band: kick + bass fundamentals
    private const val HIGH_EDGE_HZ = 4000.0 // "high": hats / air / riser top

    fun analyze(samples: FloatArray, sampleRate: Int, grid: BeatAnalyzer.Grid): Structure {
        val barMs = grid.barMs
        val barStartMs = { k: Int -> grid.firstDownbeatMs + k * barMs }
        val nSamples = samples.size
        // Only whole bars after the first downbeat count. For example, 10 000 ms of audio with a
        // 500 ms downbeat and 2000 ms bars gives 4.75, so 4 bars.
        val nBars = (((nSamples * 1000.0 / sampleRate) - grid.firstDownbeatMs) / barMs).toInt()
        if (nBars < 1) return Structure(emptyList(), emptyList(), null)

        // One STFT pass feeds per-bar centroid, low/high-band power, band timbre and spectral flux.
        val numFrames = (nSamples - WIN) / HOP + 1
        // Periodic Hann window: dividing by WIN rather than WIN-1.
        val win = FloatArray(WIN) { i ->
            (0.5 - 0.5 * cos(2.0 * Math.PI * i / WIN)).toFloat()
        }
        val fft = BeatAnalyzer.Fft(WIN)
        val re = FloatArray(WIN)
        val im = FloatArray(WIN)
        val nBins = WIN / 2
        val hzPerBin = sampleRate.toDouble() / WIN
        // At 44.1 kHz a bin is about 43.07 Hz, so 150 Hz rounds to bin 3 and 4000 Hz to bin 93.
        // The low edge never drops below bin 2.
        val lowEdge = (LOW_EDGE_HZ / hzPerBin).roundToInt().coerceIn(2, nBins - 1)
        val highEdge = (HIGH_EDGE_HZ / hzPerBin).roundToInt().coerceIn(lowEdge + 1, nBins - 1)
        // 16 log-spaced bands (half-octave) over 2..Nyquist for the boundary novelty timbre.
        val nBands = 16
        // The edges run from bin 2 to nBins, with a ratio of sqrt 2 per step. At nBins 512 they go
        // 2, 3, 4, 6, 8 and so on up to 512.
        val edges = IntArray(nBands + 1) { k ->
            ((nBins / 2.0).pow(k / 16.0) * 2.0).roundToInt()
                .coerceIn(2, nBins)
        }
        val lowPowers = MutableList(nBars) { mutableListOf<Double>() }
        val highPowers = MutableList(nBars) { mutableListOf<Double>() }
        val centroidNum = DoubleArray(nBars)
        val centroidDen = DoubleArray(nBars)
        val bandSum = Array(nBars) { DoubleArray(nBands) }
        val frameCount = IntArray(nBars)
        val fluxFrames = FloatArray(numFrames)
        val prevLog = FloatArray(nBins)
        val currLog = FloatArray(nBins)
        for (f in 0 until numFrames) {
            val off = f * HOP
            for (i in 0 until WIN) {
                re[i] = samples[off + i] * win[i]; im[i] = 0f
            }
            fft.transform(re, im)
            var lowP = 0.0
            var highP = 0.0
            var magSum = 0.0
            var magWeighted = 0.0
            var flux = 0f
            // Bin 0 (DC) is skipped; the Nyquist bin lies outside 1 until nBins.
            for (j in 1 until nBins) {
                val power = (re[j] * re[j] + im[j] * im[j]).toDouble()
                val mag = sqrt(power)
                if (j <= lowEdge) lowP += power
                if (j >= highEdge) highP += power
                magSum += mag
                magWeighted += j * mag * hzPerBin
                // Log-compressed magnitude; only rises from the previous frame add to flux.
                currLog[j] = ln1p((1000 * mag).toFloat())
                val d = currLog[j] - prevLog[j]
                if (d > 0) flux += d
            }
            fluxFrames[f] = flux
            // A frame is assigned to the bar holding its centre. Frames outside the bar range
            // still feed flux and onsets but no per-bar statistics.
            val start = (off + WIN / 2.0) * 1000.0 / sampleRate
            val bar = ((start - grid.firstDownbeatMs) / barMs).toInt()
            if (bar in 0 until nBars) {
                lowPowers[bar].add(lowP)
                highPowers[bar].add(highP)
                centroidNum[bar] += magWeighted
                centroidDen[bar] += magSum

                for (k in 0 until nBands) {
                    var sum = 0f
                    for (j in edges[k] until max(edges[k + 1], edges[k] + 1)) sum += currLog[j]
                    bandSum[bar][k] += (sum / (edges[k + 1] - edges[k]).coerceAtLeast(1)).toDouble()
                }
                frameCount[bar]++
            }
            // The next frame's flux is measured against this frame.
            currLog.copyInto(prevLog)

        }
        // Per-bar full-band mean power, computed from the samples.
        val barPower = DoubleArray(nBars) { k ->
            val from = (barStartMs(k) * sampleRate / 1000.0).toInt().coerceIn(0, nSamples)
            val to = (barStartMs(k + 1) * sampleRate / 1000.0).toInt().coerceIn(from, nSamples)
            var s = 0.0
            for (i in from until to) s += (samples[i] * samples[i]).toDouble()
            // An empty sample range gives 0, which maps to the -40 dB floor.
            if (to > from) s / (to - from) else 0.0
        }

        // Onset peaks in the normalized spectral flux, counted per bar.
        BeatAnalyzer.normalize(fluxFrames, sampleRate)
        val onsets = IntArray(nBars)
        // Starting far below 0 keeps the first real peak from being suppressed by the 3-frame gap.
        var lastPeak = -10
        for (f in 1 until numFrames - 1) {
            // A peak must reach 1.5 on the normalized flux, tie or beat the previous frame and
            // beat the next. It must also be 3 or more frames after the last peak, about 17 ms at
            // 44.1 kHz.
            if (fluxFrames[f] < 1.5f || fluxFrames[f] < fluxFrames[f - 1] ||
                fluxFrames[f] <= fluxFrames[f + 1] || f - lastPeak < 3) continue
            lastPeak = f
            val start = (f * HOP + WIN / 2.0) * 1000.0 / sampleRate
            val bar = ((start - grid.firstDownbeatMs) / barMs).toInt()
            if (bar in 0 until nBars) onsets[bar]++
        }

        // Per-bar metrics in dB relative to the track's loudest bar, floored at -40 dB. Band
        // powers use trimmed means: the top 5% of frames per bar are dropped.
        val energyRef = barPower.maxOrNull() ?: 1.0
        // The 1e-12 terms keep the log finite on silence. For example, half the reference power
        // gives about -3.0 dB.
        fun db(x: Double, ref: Double) = (10 * log10((x + 1e-12) / (1e-12 + ref))).toFloat().coerceAtLeast(-40f)
        val energyDb = barPower.map { db(it, energyRef) }
        val lowRaw = DoubleArray(nBars) { trimmedMean(lowPowers[it]) }
        val highRaw = DoubleArray(nBars) { trimmedMean(highPowers[it]) }
        val lowRef = lowRaw.maxOrNull() ?: 1.0
        val highRef = highRaw.maxOrNull() ?: 1.0
        val lowDb = FloatArray(nBars) { k -> db(lowRaw[k], lowRef) }
        val highDb = FloatArray(nBars) { k -> db(highRaw[k], highRef) }
        val novelty = novelty(bandSum, frameCount)
        val bars = List(nBars) { k ->
            Bar(
                index = k,
                startMs = barStartMs(k).roundToInt().toLong(),
                energyDb = energyDb[k],
                lowDb = lowDb[k],
                highDb = highDb[k],
                centroidHz = (if (centroidDen[k] > 0) centroidNum[k] / centroidDen[k] else 0.0).toFloat(),
                onsetsPerBeat = onsets[k].toFloat() / grid.beatsPerBar,
                novelty = novelty[k]
            )
        }

        val bounds = boundaries(bars)
        val sections = classify(bars, bounds, barStartMs)
        // The loudest drop is chosen by mean energy, not median.
        val drop = sections.filter { it.kind == Kind.DROP }.maxByOrNull { it.energyDb }
        return Structure(bars, sections, drop?.startMs)
    }

    private fun percentile(values: List<Float>, p: Float): Float {
        if (values.isEmpty()) return 0f
        val sorted = values.sorted()
        // Nearest rank by rounding: 10 values at p 0.9 take index round(8.1) = 8.
        return sorted[((sorted.size - 1) * p).roundToInt().coerceIn(0, sorted.size - 1)]
    }

    private fun trimmedMean(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        val sorted = values.sorted()
        // The largest 5% of frames are dropped. For example, 20 frames keep the 19 smallest, and a
        // single frame is kept.
        val keep = (sorted.size * 0.95).roundToInt().coerceIn(1, sorted.size)
        return (0 until keep).sumOf { sorted[it] } / keep
    }

    /** Foote-style checkerboard novelty over per-bar band vectors, scaled so the 90th
     *  percentile of the positive scores maps to 1. */
    private fun novelty(bandSum: Array<DoubleArray>, frameCount: IntArray): FloatArray {
        val nb = bandSum.size
        // Bars that received no frames have a zero band sum; the floor of 1 avoids dividing by
        // zero.
        val vecs = Array(nb) { k -> DoubleArray(16) { bandSum[k][it] / frameCount[k].coerceAtLeast(1) } }
        for (b in 0 until 16) { // z-normalize each band across bars
            val mean = vecs.sumOf { it[b] } / nb
            // A band that is constant across bars has sd 0; the floor keeps it at 0 instead of
            // NaN.
            val sd = sqrt(vecs.sumOf { (it[b] - mean) * (it[b] - mean) } / nb).coerceAtLeast(1e-6)
            for (v in vecs) v[b] = (v[b] - mean) / sd
        }
        val d = Array(nb) { i -> DoubleArray(nb) { j -> sqrt((0 until 16).sumOf { b -> (vecs[i][b] - vecs[j][b]) * (vecs[i][b] - vecs[j][b]) }) } }
        val dMax = d.maxOf { row -> row.maxOrNull() ?: 0.0 }.coerceAtLeast(1e-6)
        val sim = { i: Int, j: Int -> 1.0 - d[i][j] / dMax }
        val nov = FloatArray(nb)
        for (b in 1 until nb) {
            // The half-width shrinks near the ends so b+i and b+j stay within 0..nb-1; nov[0] is
            // never scored and stays 0.
            val k = minOf(CHECK_KERNEL, b, nb - b)
            var same = 0.0
            var diff = 0.0
            var w = 0.0
            for (i in -k until k) for (j in -k until k) { // Gaussian taper toward block center
                val g = exp(-0.5 * ((i + .5) * (i + .5) + (j + .5) * (j + .5)) / (k * k / 2.0))
                val s = sim(b + i, b + j) * g
                // Pairs on the same side of b count as within-block similarity; mixed pairs count
                // as across-block.
                if ((i < 0) == (j < 0)) same += s else diff += s
                w += g
            }
            nov[b] = ((same - diff) / w).toFloat()
        }
        // If no score is positive, the reference floors at 1e-6 and every bar clips to 0. Negative
        // scores always clip to 0.
        val ref = percentile(nov.filter { it > 0f }, .9f).coerceAtLeast(1e-6f)
        for (b in 0 until nb) nov[b] = (nov[b] / ref).coerceIn(0f, 1f)
        return nov
    }

    /** Boundary score = local energy-envelope step (energy/low) OR Foote novelty peak;
     *  candidates closer than 2 bars to a stronger one are dropped. */
    private fun boundaries(bars: List<Bar>): List<Int> {
        val n = bars.size
        fun mean(from: Int, to: Int, f: (Bar) -> Float): Float {
            val a = from.coerceAtLeast(0)
            val b = to.coerceAtMost(n)
            return if (b > a) (a until b).map { f(bars[it]) }.average().toFloat() else 0f
        }
        // Envelope step: mean of the bars ahead minus the bars behind, at widths 2 and 4 (the
        // wider weighted 0.8), taking the bigger.
        val step = FloatArray(n)
        for (b in 1 until n) {
            for (h in intArrayOf(2, 4)) {
                // Windows are clipped at the track ends but never empty, since 1 <= b < n.
                val dRms = abs(mean(b, b + h) { it.energyDb } - mean(b - h, b) { it.energyDb })
                val dLow = abs(mean(b, b + h) { it.lowDb } - mean(b - h, b) { it.lowDb })
                val w = if (h == 2) 1f else 0.8f
                // Dividing by 3 and 5 puts a 3 dB full-band or 5 dB low-band step at width 2
                // exactly at the threshold of 1. Width 4 needs 3.75 dB or 6.25 dB.
                step[b] = maxOf(step[b], maxOf(dRms / 3f, dLow / 5f) * w)
            }
        }
        val score = FloatArray(n)
        for (b in 1 until n) {
            // A peak may tie its left neighbour but must beat the right one, so a flat plateau
            // marks only its last bar.
            val novPeak = bars[b].novelty.let { it >= 0.35f && it >= bars[b - 1].novelty && (b + 1 >= n || it > bars[b + 1].novelty) }
            val stepPeak = step[b] >= 1f && step[b] >= step[b - 1] && (b + 1 >= n || step[b] > step[b + 1])
            if (novPeak || stepPeak) score[b] = maxOf(if (novPeak) bars[b].novelty else 0f, if (stepPeak) step[b] else 0f)
        }
        val kept = ArrayList<Int>()
        // The 2..n-2 range plus the 2-bar spacing keeps every section at least 2 bars long; under
        // 4 bars no boundary is kept and the whole track is one section.
        for (b in (2..n - 2).filter { score[it] > 0 }.sortedByDescending { score[it] }) {
            // Strongest first; among equal scores the earlier bar wins because the sort is stable.
            if (kept.none { abs(it - b) < 2 }) kept.add(b)
        }
        return kept.sorted()
    }

    private class Stats(bars: List<Bar>, private val first: Int, val count: Int) {
        val energy: Float = bars.map { it.energyDb }.average().toFloat()
        private val low: Float = bars.map { it.lowDb }.average().toFloat()
        val medianEnergy: Float = percentile(bars.map { it.energyDb }, .5f) // robust level
        val medianLow: Float = percentile(bars.map { it.lowDb }, .5f)
        private val centroid: Float = bars.map { it.centroidHz }.average().toFloat()
        private val onsets: Float = bars.map { it.onsetsPerBeat }.average().toFloat()
        val slope: Float = if (count < 2) 0f else {
            val mi = (count - 1) / 2.0
            var sxx = 0.0
            var sxy = 0.0
            bars.forEachIndexed { k, b ->
                sxx += (k - mi) * (k - mi); sxy += (b.energyDb - energy) * (k - mi)
            }
            (sxy / sxx).toFloat() // dB per bar; + = building
        }

        fun toSection(kind: Kind, barStartMs: (Int) -> Double) = Section(
            kind, first, count,
            barStartMs(first).roundToInt().toLong(),
            barStartMs(first + count).roundToInt().toLong(),
            energy, low, centroid, onsets, slope
        )
    }

    private fun classify(bars: List<Bar>, bounds: List<Int>, barStartMs: (Int) -> Double): List<Section> {
        val n = bars.size
        fun statsOf(first: Int, count: Int) = Stats(bars.subList(first, first + count), first, count)
        val edges = listOf(0) + bounds + listOf(n)
        val stats = (0 until edges.size - 1).map { statsOf(edges[it], edges[it + 1] - edges[it]) }
        // A section is a drop when its median energy and median low-band level both sit within
        // 3 dB of the track's 90th percentile.
        val hotE = percentile(bars.map { it.energyDb }, .90f)
        val hotLow = percentile(bars.map { it.lowDb }, .90f)
        val kinds = arrayOfNulls<Kind>(stats.size)
        for ((s, st) in stats.withIndex()) {
            val hot = st.medianEnergy >= hotE - 3f && st.medianLow >= hotLow - 3f
            if (hot) kinds[s] = Kind.DROP
        }
        // If no section qualifies, the loudest-median section becomes the drop.
        if (kinds.none { it == Kind.DROP }) {
            // Never null: edges always holds at least 0 and n, with n >= 1, so there is at least
            // one section.
            val top = stats.indices.maxByOrNull { stats[it].medianEnergy }!!
            kinds[top] = Kind.DROP
        }
        val lastDrop = kinds.lastIndexOf(Kind.DROP)
        for ((s, st) in stats.withIndex()) { if (kinds[s] != null) continue
            kinds[s] = when {
                s == 0 -> Kind.INTRO
                // Only sections after the last drop can become a quiet outro; a quiet section
                // before it falls through to breakdown or body.
                s > lastDrop && st.energy <= hotE - 4f -> Kind.OUTRO
                s == stats.size - 1 -> Kind.OUTRO       // last section
                // The earlier branch means s is not the last index here. Only DROP kinds are set
                // before this loop, so comparing the next slot against DROP is valid even while it
                // is still null.
                kinds[s + 1] == Kind.DROP && st.slope >= .3f -> Kind.BUILD_UP // ramps into a drop
                st.energy <= hotE - 4f -> Kind.BREAKDOWN // quiet middle stretch
                else -> Kind.BODY
            }
        }
        // Merge equal-kind neighbors.
        val merged = ArrayList<Section>()
        for ((s, st) in stats.withIndex()) {
            val last = merged.lastOrNull()
            if (last != null && last.kind == kinds[s]) {
                merged[merged.lastIndex] =
                    statsOf(last.firstBar, last.barCount + st.count).toSection(last.kind, barStartMs)
            } else merged.add(st.toSection(kinds[s]!!, barStartMs))
        }
        return merged
    }
}
