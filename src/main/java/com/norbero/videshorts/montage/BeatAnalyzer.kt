package com.norbero.videshorts.montage

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.ln1p
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Pure-Kotlin beat detector for the auto-montage grid. Steps:
 *
 * 1. **Onset envelope** — half-wave-rectified spectral flux of log-compressed
 *    magnitudes, with a rolling local mean subtracted and the result divided
 *    by its median (see [normalize]).  Besides the full-band flux, a
 *    **low-band flux** (bins below ~250 Hz) and a flatness-weighted
 *    **snare-band flux** (1.5–5 kHz) are kept, plus 12 log-spaced band
 *    magnitudes per frame for the downbeat search.
 * 2. **Tempo** — autocorrelation of the envelope over lags in
 *    [minBpm, maxBpm], weighted by a log-Gaussian tempo prior centred on
 *    128 BPM (σ = 0.6 octaves).
 * 3. **Phase** — scores a pulse comb on the full + 2× low envelope, first on
 *    a coarse period/phase grid, then on a fine grid around the best cell.
 *    Two octave checks follow: [octaveBySnare] on the loudest stretch of the
 *    track, and, if it doesn't double, [octaveByAlternation] comparing
 *    even/odd beat taps.
 * 4. **Re-lock** — least-squares line through the strongest onsets found
 *    near the predicted beats ([refineByEnergy]); accepted only when the RMS
 *    residual is below 20 ms and the period moved by less than 1 %.
 * 5. **Bar length** — [beatsPerBar] from the envelope autocorrelation at
 *    bar-length lags; even bar lengths of 6 or more are folded into a
 *    doubled period.
 * 6. **Downbeat phase** — [downbeatPhase] sums per-beat band novelty at
 *    three scales and a low-band accent, reduced mod beats-per-bar, and
 *    takes the argmax.
 */
object BeatAnalyzer {

    /**
     * confidence maps clarity 1 → 0, 2 → 50 and 3 or more → 100.
     */
    data class Grid(
        val bpm: Double,
        val periodMs: Double,
        val firstBeatMs: Long,
        val firstDownbeatMs: Long,
        val clarity: Double,
        /** RMS residual of the re-lock fit; null if too few onsets survived. */
        val onsetResidualMs: Double?,
        val onsetPoints: Int,
        val onsetFitUsed: Boolean,
        /** Bar length in beats — see [beatsPerBar]. */
        val beatsPerBar: Int,
    ) {
        /** Bar length in ms (periodMs * beatsPerBar). */
        val barMs: Double get() = periodMs * beatsPerBar

        /** 0..100, from the best comb score relative to the envelope mean. */
        val confidence: Int get() = (((clarity - 1.0) / 2.0).coerceIn(0.0, 1.0) * 100).roundToInt()

        /** Same grid at half tempo. */
        fun halved() = copy(bpm = bpm / 2, periodMs = periodMs * 2)
    }

    /**
     * Detect a beat grid in mono [samples] at [sampleRate].
     * @param minBpm lower bound of the tempo search range (default 70).
     * @param maxBpm upper bound of the tempo search range (default 190).
     */
    fun analyze(samples: FloatArray, sampleRate: Int, minBpm: Double = 70.0, maxBpm: Double = 190.0): Grid {
        // More than 4·WIN samples, i.e. 4097 or more, gives at least 13 envelope frames.
        require(samples.size > WIN * 4) { "track too short" }
        val (env, low, bands, snare) = onsetEnvelope(samples, sampleRate)
        val envRate = sampleRate.toDouble() / HOP

        val coarsePeriod = tempoByAutocorrelation(env, envRate, minBpm, maxBpm)
        // Comb source: full-band flux plus the low band weighted twice.
        val comb = FloatArray(env.size) { env[it] + low[it] * 2f }
        val (coarseBest, coarsePhase, score) =
            refineComb(comb, envRate, coarsePeriod)
        // clarity is the best comb score over the comb's mean; the floor keeps a silent envelope
        // from dividing by zero.
        val scoreMean = comb.average().coerceAtLeast(1e-9)
        val clarity = score / scoreMean
        // Octave check: snare pattern on the loudest minute first, then
        // even/odd alternation of the comb taps as the fallback.
        val (bestPeriod, bestPhase) = octaveBySnare(snare, loudestWindow(env, envRate), envRate,
            coarseBest, coarsePhase, minBpm)
            ?: octaveByAlternation(env, comb, envRate, coarseBest, coarsePhase, minBpm)

        // Re-lock on sharp onsets with a least-squares beat grid; the comb
        // grid remains the fallback when the fit is rejected.
        val refined = refineByEnergy(samples, sampleRate, bestPeriod,
            bestPhase + (WIN / 2).toDouble() / sampleRate)
        var period = refined.period
        var phase = refined.phase
        var perBar = beatsPerBar(env, envRate, period)
        // Fold even bar lengths of 6+ into a doubled period, picking the
        // parity whose taps score higher on the comb.
        while (perBar >= 6 && perBar % 2 == 0) {
            // The doubled period can start on either parity of the old beats; altPhase is the odd
            // one.
            val altPhase = phase + period
            // Comb taps index envelope frames, so the half-window offset added before the re-lock
            // is taken back out here and in the downbeat call.
            if (combScore(comb, envRate, 2 * period, altPhase - (WIN / 2).toDouble() / sampleRate) >
                combScore(comb, envRate, 2 * period, phase - (WIN / 2).toDouble() / sampleRate)) phase = altPhase
            period *= 2
            perBar /= 2
        }
        // Wrap the phase into [-50 ms, period - 50 ms).
        phase = ((phase + 0.05) % period + period) % period - 0.05

        val bpm = 60.0 / period

        // When the first audible beat falls within the first 150 ms it is
        // taken as a downbeat; otherwise the downbeat phase is searched.
        val k0 = firstAudibleBeat(samples, sampleRate, period, phase)
        val downbeatK = if ((k0 * period + phase) * 1000.0 < 150.0) k0 % perBar else
            downbeatPhase(bands, low, envRate, period, phase - (WIN / 2).toDouble() / sampleRate, k0, perBar)
        // Smallest beat index ≥ k0 that is congruent to downbeatK mod perBar. Example with perBar
        // 4, k0 5 and downbeatK 2: ((2−5)%4+4)%4 = 1, so the result is 6, and 6 % 4 = 2.
        val k0down = ((downbeatK - k0) % perBar + perBar) % perBar + k0

        return Grid(
            bpm = bpm,
            periodMs = period * 1000.0,
            firstBeatMs = ((k0 * period + phase) * 1000.0).roundToInt().toLong().coerceAtLeast(0L),
            firstDownbeatMs = ((k0down * period + phase) * 1000.0).roundToInt().toLong().coerceAtLeast(0L),
            clarity = clarity,
            onsetResidualMs = refined.residualMs,
            onsetPoints = refined.points,
            onsetFitUsed = refined.used,
            beatsPerBar = perBar,
        )
    }

    private class Fit(
        val period: Double,
        val phase: Double,
        /** Null when too few notable onsets survived. */
        val residualMs: Double?,
        val points: Int,
        val used: Boolean = false,
    )

    /**
     * Re-lock: find the strongest onset near each predicted beat, keep those
     * at least half the median strength, fit `time = phase + k·period` by
     * least squares, and accept only if the RMS residual is below 20 ms and
     * the period moved by less than 1 %.
     */
    private fun refineByEnergy(samples: FloatArray, sampleRate: Int, period: Double, phase: Double): Fit {
        // Finer STFT than the onset envelope: 256-point frames, 64-sample hop.
        val fftSize = 256
        val hop = HOP / 4
        val nFrames = (samples.size - fftSize) / hop + 1
        if (nFrames < 10) return Fit(period, phase, null, 0)
        val fft = Fft(fftSize)
        val re = FloatArray(fftSize)
        val im = FloatArray(fftSize)
        val win = FloatArray(fftSize) { (0.5 - 0.5 * cos(2.0 * Math.PI * it / fftSize)).toFloat() }
        var prevMag = FloatArray(fftSize / 2)
        val flux = FloatArray(nFrames)
        for (f in 0 until nFrames) {
            val off = f * hop
            for (i in 0 until fftSize) {
                re[i] = samples[off + i] * win[i]
                im[i] = 0f
            }
            fft.transform(re, im)
            val mag = FloatArray(fftSize / 2)
            var v = 0f
            for (b in 1 until fftSize / 2) {
                mag[b] = sqrt(re[b] * re[b] + im[b] * im[b])
                val d = mag[b] - prevMag[b]
                if (d > 0f) v += d
            }
            flux[f] = v
            prevMag = mag
        }
        // Each predicted beat snaps to the strongest flux frame within ±60 ms.
        fun tAt(f: Int) = (f * hop + fftSize / 2.0) / sampleRate
        /**
         * Example at 44.1 kHz: 2646 / 64 = 41 frames each side.
         */
        val snap = (sampleRate * 0.060 / hop).toInt()
        val beatCount = ((samples.size.toDouble() / sampleRate - phase) / period).toInt()
        val cand = ArrayList<Pair<Int, Double>>()
        val fluxVal = ArrayList<Float>()
        for (k in 0 until beatCount) {
            val center = (sampleRate * (phase + k * period) / hop).toInt()
            var best = -1
            var bv = 0f
            // Frame 0 is skipped because its flux is measured against zeros. With a strict > and
            // bv starting at 0, best stays −1 when every flux value in reach is 0, and that beat
            // is dropped.
            for (f in max(1, center - snap)..min(nFrames - 1, center + snap)) {
                if (flux[f] > bv) { bv = flux[f]; best = f }
            }
            if (best >= 0) { cand.add(k to tAt(best)); fluxVal.add(bv) }
        }
        if (cand.size < 8) return Fit(period, phase, null, cand.size)
        // Notable onsets only: at least half the median strength.
        val gate = fluxVal.sorted()[fluxVal.size / 2] * 0.50f
        val beats = cand.filterIndexed { i, _ -> fluxVal[i] >= gate }
        if (beats.size < 8) return Fit(period, phase, null, beats.size)

        val n = beats.size
        val mk = beats.map { it.first.toDouble() }.average()
        val mt = beats.map { it.second }.average()
        var sxx = 0.0
        var sxy = 0.0
        for ((k, t) in beats) {
            sxx += (k - mk) * (k - mk)
            sxy += (k - mk) * (t - mt)
        }
        /**
         * Each k appears at most once and at least 8 survive, so sxx > 0. The slope b is the
         * period and the intercept a is the phase, both in seconds.
         */
        val b = sxy / sxx
        val a = mt - b * mk
        val residual = sqrt(beats.map { (it.second - (a + it.first * b)).let { d -> d * d } }.average())

        // Accept the re-locked grid if the RMS residual is under 20 ms
        // and the tempo barely moved.
        return if (residual < 0.020 && abs(b - period) < 0.010 * period)
            Fit(b, a, residual * 1000.0, n, true)
        else Fit(period, phase, residual * 1000.0, n).also {
            debugFit = "residual=${residual * 1000.0} b=${b*1000} period=${period*1000} points=$n"
        }
    }

    @Volatile private var debugFit: String? = null
    @Volatile private var debugOctave: String? = null
    @Volatile private var debugDownbeat: String? = null
    @Volatile private var debugBar: String? = null
    @Volatile private var debugWindows: String? = null

    /** Loudest 60 s of the envelope; the whole track if it is shorter. */
    private fun loudestWindow(env: FloatArray, envRate: Double): IntRange {
        val win = (60.0 * envRate).toInt()
        if (env.size <= win) return env.indices
        var running = (0 until win).sumOf { env[it].toDouble() }
        var best = 0
        var bestSum = running
        for (s in 1..env.size - win) {
            running += env[s + win - 1] - env[s - 1]
            if (running > bestSum) { bestSum = running; best = s }
        }
        debugWindows = "snare window %.0f–%.0f s".format(best / envRate, (best + win) / envRate)
        return best until best + win
    }

    /**
     * Snare test on [window]: comb scores at four times the period for each
     * of the four beat offsets.  If one offset clearly peaks and the offset
     * two beats away scores under half of it, the period is doubled (as long
     * as the doubled period stays at or above [minBpm]).
     */
    private fun octaveBySnare(
        snare: FloatArray, window: IntRange, envRate: Double, period: Double,
        phase: Double, minBpm: Double,
    ): Pair<Double, Double>? {
        val sn = snare.copyOfRange(window.first, window.last + 1)
        // Comb phases are global-time based; convert to window-local time.
        val local = ((phase - window.first / envRate) % period + period) % period
        val scores = DoubleArray(4) { combScore(sn, envRate, 4 * period, local + it * period) }
        val top = scores.indices.maxBy { scores[it] }
        val restAvg = (scores.sum() - scores[top]) / 3
        // The peak offset must exceed 1.5 × the mean of the other three; the floor avoids a zero
        // threshold.
        val peakIsKick = scores[top] > restAvg.coerceAtLeast(1e-9) * 1.5
        // The offset two beats from the peak must stay below half of it.
        val opp = scores[(top + 2) % 4]
        val noBackbeat = peakIsKick && opp < scores[top] * 0.5
        // The doubled period must still be ≥ minBpm.
        val double = noBackbeat && 60.0 / (2 * period) >= minBpm
        debugOctave = "snare 4p [%.2f %.2f %.2f %.2f] peak=$peakIsKick every4=$noBackbeat%s".format(
            *scores.toTypedArray(), if (double) " → ×2" else "")
        // Offsets count from the window's first tap, lead beats after the current phase, so an even
        // lead + top shares the current phase and an odd one is one period later. The returned
        // phase is global, not window-local.
        val lead = ((window.first / envRate + local - phase) / period).roundToInt()
        return if (double) (2 * period to (phase + ((lead + top) and 1) * period)) else null
    }

    /**
     * Ratio of the stronger to the weaker of the even and odd beat taps of
     * [ratioSrc] at twice [period], and whether the even taps win.
     */
    private fun alternationRatio(
        envRate: Double, period: Double, phase: Double, ratioSrc: FloatArray,
    ): Pair<Double, Boolean> {
        val evenW = combScore(ratioSrc, envRate, 2 * period, phase)
        val oddW = combScore(ratioSrc, envRate, 2 * period, phase + period)
        // The ratio is always ≥ 1; the floor keeps it finite when the weaker side is zero.
        return (maxOf(evenW, oddW) / minOf(evenW, oddW).coerceAtLeast(1e-9)) to (evenW >= oddW)
    }

    /**
     * Alternation test: doubles the period when both the plain envelope and
     * the weighted comb show an even/odd ratio of at least 2, keeping the
     * stronger parity of the plain envelope as the phase.
     */
    private fun octaveByAlternation(
        env: FloatArray, comb: FloatArray, envRate: Double, coarseBest: Double,
        coarsePhase: Double, minBpm: Double,
    ): Pair<Double, Double> {
        val (flatRatio, evenWins) = alternationRatio(envRate, coarseBest, coarsePhase, env)
        val (wRatio, _) = alternationRatio(envRate, coarseBest, coarsePhase, comb)
        // Both sources must alternate at least 2:1, so a kick-heavy comb alone cannot double the
        // period.
        val double = minOf(flatRatio, wRatio) >= 2.0 && 60.0 / (2 * coarseBest) >= minBpm
        debugOctave = debugOctave +
            "; alternation flat %.2f weighted %.2f%s".format(flatRatio, wRatio, if (double) " → ×2" else "")
        return if (double) (2 * coarseBest to (if (evenWins) coarsePhase else coarsePhase + coarseBest))
        else (coarseBest to coarsePhase)
    }

    /** Envelope autocorrelation at a lag of [perBar] beats. */
    private fun acfAt(acf: Autocorrelation, period: Double, envRate: Double, perBar: Int) =
        acf.at(perBar * period * envRate)
    private val BAR_CANDIDATES = intArrayOf(2, 3, 4, 6, 8, 12, 16)

    /**
     * Bar length in beats: autocorrelation at each candidate bar lag, weighted
     * by a log-Gaussian prior around a 2 s bar and a bonus for 4.  A 6 is
     * rejected when the 8-beat lag beats the 12-beat lag, a 3 when it does
     * not clearly beat 4.  The reasoning string goes to debugBar.
     */
    private fun beatsPerBar(env: FloatArray, envRate: Double, period: Double): Int {
        val acf = Autocorrelation(env)
        // Prior width in octaves of bar length.
        val priorSigma = 0.5
        var best = 4
        var bestScore = Double.NEGATIVE_INFINITY
        val trace = StringBuilder("bar:")
        for (cand in BAR_CANDIDATES) {
            // The prior is 1 when cand·period = 2 s. Example with period 0.5 s: 4 gets 1.0, 8 (a 4
            // s bar) gets exp(−2) ≈ 0.14, and 2 gets exp(−2) as well.
            val prior = exp(-0.5 * (log2(cand * period / 2.0) / priorSigma).pow(2))
            val score = acfAt(acf, period, envRate, cand) * prior *
                if (cand == 4) 1.15 else 1.0
            trace.append(" %d=%.2f".format(cand, score))
            if (score > bestScore) { bestScore = score; best = cand }
        }
        // The 0.05 margin means 6 survives unless the 8-beat lag clearly beats the 12-beat lag.
        if (best == 6 && acfAt(acf, period, envRate, 8) >
            acfAt(acf, period, envRate, 12) + 0.05) {
            trace.append(" (6 rejected: acf12=%.2f ≤ acf8=%.2f)".format(
                acfAt(acf, period, envRate, 12), acfAt(acf, period, envRate, 8)))
            best = 4
        }
        val waltz = 1.3
        // 3 is kept only if its lag scores at least 1.3 × the 4-beat lag.
        if (best == 3 && acfAt(acf, period, envRate, 3) <
            acfAt(acf, period, envRate, 4) * waltz) {
            trace.append(" (3 rejected: acf3=%.2f < %.1f × acf4=%.2f)".format(
                acfAt(acf, period, envRate, 3), waltz, acfAt(acf, period, envRate, 4)))
            best = 4
        }
        debugBar = trace.toString()
        return best
    }

    // ----- downbeat -----

    /**
     * Learn which phase of the bar looks special ("downbeat-like"): per-beat
     * 12-band profiles from the cached band magnitudes, band novelty at three
     * scales (w=1, w=2, w=perBar), and the low-band accent. Each signal is
     * normalized to its mean, summed per phase slot across the track, and
     * the argmax is the downbeat phase.
     */
    private fun downbeatPhase(
        bands: Array<FloatArray>, accent: FloatArray, envRate: Double,
        period: Double, phase: Double, k0: Int, perBar: Int,
    ): Int {
        val beat = period
        val n = ((bands.size / envRate - phase) / beat).toInt()
        // Fewer than two bars after the first audible beat falls back to slot 0.
        if (n - k0 < (perBar * 2)) return 0
        val half = (beat * envRate / 2).toInt().coerceAtLeast(1)
        val profiles = Array(n) { k ->
            val center = ((phase + k * beat) * envRate).toInt().coerceIn(0, bands.size - 1)
            val acc = FloatArray(K)
            var cnt = 0
            // Example: this spans a quarter beat before the beat to half a beat after it, since
            // half is itself half a beat.
            for (i in max(0, center - half / 2) until min(bands.size, center + half)) {
                for (band in 0 until K) acc[band] += bands[i][band]
                cnt++
            }
            FloatArray(K) { acc[it] / cnt.coerceAtLeast(1) }
        }
        val accentPeaks = DoubleArray(n) {
            val f = ((phase + it * beat) * envRate).toInt()
            var v = 0f
            // Peak accent within ±3 frames, about ±17 ms at 172 frames/s.
            for (i in max(0, f - 3)..min(accent.size - 1, f + 3)) v = max(v, accent[i])
            v.toDouble()
        }
        val scores = DoubleArray(perBar)
        var trace = "phase sums:"
        for (w in intArrayOf(1, 2, perBar)) {
            val raw = DoubleArray(n) { noveltyAt(k0, n, profiles, it, w) }
            // Zeros, which mark beats whose windows run out of range, are left out of the mean.
            val mean = raw.filter { v -> v > 0 }.average().coerceAtLeast(1e-9)
            debugNovelty[w] = DoubleArray(n) { raw[it] / mean }
            val sc = DoubleArray(perBar)
            // Capping at 4× the mean before squaring limits any single beat to 16.
            for (k in raw.indices) sc[k % perBar] += (raw[k] / mean).coerceAtMost(4.0).let { it * it }
            for (pos in 0 until perBar) scores[pos] += sc[pos]
            trace += sc.joinToString(" ", " w$w[", "]") { "%.0f".format(it) }
        }
        val sc = DoubleArray(perBar)
        for (k in k0 until n) sc[k % perBar] += accentPeaks[k] / accentPeaks.average().coerceAtLeast(1e-9)
        for (pos in 0 until perBar) scores[pos] += sc[pos]
        trace += sc.joinToString(" ", " accent[", "]") { "%.0f".format(it) }
        var argmax = 0
        // Ties go to the lowest slot.
        for (i in 1 until perBar) if (scores[i] > scores[argmax]) argmax = i
        trace += scores.joinToString(" ", " = [", "]") { "%.0f".format(it) }
        debugDownbeat = trace
        return argmax
    }

    /** Normalized novelty signals of the last downbeat search, by window width. */
    private val debugNovelty = HashMap<Int, DoubleArray>()

    // Novelty at beat k for window w: sum over 12 bands of
    // |sum(profiles[k..k+w-1]) - sum(profiles[k-w..k-1])| / w; zero where the
    // window reaches before k0 or past the last beat.
    private fun noveltyAt(
        k0: Int, n: Int, profiles: Array<FloatArray>, k: Int, w: Int,
    ): Double {
        // Both the w beats before k and the w beats from k on must lie within [k0, n).
        if (k - w < k0 || k + w > n) return 0.0
        var d = 0.0
        for (band in 0 until K) {
            var a = 0f; var b = 0f
            // a sums beats k−w..k−1 and b sums k..k+w−1.
            for (j in 1..w) { a += profiles[k - j][band]; b += profiles[k + j - 1][band] }
            d += (abs(b - a) / w).toDouble()
        }
        return d
    }

    // ----- first audible beat -----

    /**
     * Index of the first beat whose surroundings (a quarter of the half-beat
     * before it up to half a beat after) are louder than 15 % of the track's
     * RMS; 0 if none is.
     */
    private fun firstAudibleBeat(samples: FloatArray, sampleRate: Int, period: Double, phase: Double): Int {
        val globalRms = sqrt(samples.sumOf { (it * it).toDouble() } / samples.size)
        val n = ((samples.size.toDouble() / sampleRate - phase) / period).toInt()
        val window = (sampleRate * period / 2).toInt()  // half a beat in samples
        for (k in 0 until n) {
            val center = ((phase + k * period) * sampleRate).toInt()
            var acc = 0.0
            var cnt = 0
            // Example at 120 BPM and 44.1 kHz: window is 11025 samples, covering 62.5 ms before
            // the beat to 250 ms after it.
            for (i in max(0, center - window / 4) until min(samples.size, center + window)) {
                acc += (samples[i] * samples[i]).toDouble()
                cnt++
            }
            if (cnt > 0 && sqrt(acc / cnt) > globalRms * 0.15) return k
        }
        return 0
    }

    // ----- tempo -----

    /** Autocorrelation of the onset envelope, weighted by a tempo prior;
     *  returns the winning lag as a period in seconds. */
    private fun tempoByAutocorrelation(env: FloatArray, envRate: Double, minBpm: Double, maxBpm: Double): Double {
        // Example at 44.1 kHz, about 172.3 frames/s: 190 BPM gives lag 54 and 70 BPM gives lag
        // 147. maxLag is also capped at half the envelope.
        val minLag = (envRate * 60.0 / maxBpm).toInt().coerceAtLeast(1)
        val maxLag = (envRate * 60.0 / minBpm).toInt().coerceAtMost(env.size / 2)
        val mean = env.average().toFloat()
        var bestLag = minLag
        var bestScore = Double.NEGATIVE_INFINITY
        for (lag in minLag..maxLag) {
            var acc = 0.0
            var count = 0
            for (i in 0 until env.size - lag) {
                acc += ((env[i] - mean) * (env[i + lag] - mean)).toDouble()
                count++
            }
            val acf = acc / count
            // Log-Gaussian tempo prior centred on 128 BPM, σ = 0.6 octaves.
            val prior = exp(-0.5 * (log2(60.0 * envRate / lag / 128.0) / 0.6).pow(2))
            val score = acf * prior
            if (score > bestScore) { bestScore = score; bestLag = lag }
        }
        return bestLag / envRate
    }

    // ----- phase -----

    /**
     * Coarse→fine comb scan: periods within ±4 % of [coarsePeriod] in 0.5 ms
     * steps with phases in 4 ms steps, then periods within ±1 ms in 0.02 ms
     * steps with phases within ±8 ms in 1 ms steps around the best cell.
     * Returns (period, phase, score).
     */
    private fun refineComb(env: FloatArray, envRate: Double, coarsePeriod: Double): Triple<Double, Double, Double> {
        var bestP = coarsePeriod
        var bestPh = 0.0
        var best = -1.0
        // Example with a 0.5 s period: 81 periods from 0.48 to 0.52 s, each tried at 125 phases.
        var p = coarsePeriod * 0.96
        while (p <= coarsePeriod * 1.04) {
            var ph = 0.0
            while (ph < p) {
                val s = combScore(env, envRate, p, ph)
                if (s > best) { best = s; bestP = p; bestPh = ph }
                ph += 0.004
            }
            p += 0.0005
        }
        val cBestP = bestP
        val cBestPh = bestPh
        // 101 periods × 17 phases around the coarse winner. The fine pass only replaces it if it
        // scores higher.
        p = cBestP - 0.001
        while (p <= cBestP + 0.001) {
            var ph = cBestPh - 0.008
            while (ph <= cBestPh + 0.008) {
                // Negative phases are skipped, so the fine pass never moves the phase before zero.
                if (ph >= 0) {
                    val s = combScore(env, envRate, p, ph)
                    if (s > best) { best = s; bestP = p; bestPh = ph }
                }
                ph += 0.001
            }
            p += 0.00002
        }
        return Triple(bestP, bestPh, best)
    }

    /** Mean envelope value at a phase-locked comb of the given beat period;
     *  taps outside the envelope count as zero. */
    private fun combScore(env: FloatArray, envRate: Double, period: Double, phase: Double): Double {
        val duration = env.size / envRate
        var sum = 0.0
        var hits = 0
        var t = phase
        // The last tap stops a period short of the end. A track shorter than phase + period scores
        // 0.
        while (t < duration - period) {
            val idx = t * envRate
            val i = idx.toInt()
            if (i >= 0 && i + 1 < env.size) {
                val frac = (idx - i).toFloat()
                sum += env[i] * (1 - frac) + env[i + 1] * frac   // linear-interp sample
            }
            hits++
            t += period
        }
        return if (hits == 0) 0.0 else sum / hits
    }

    /** Split-band envelope: broadband spectral flux + low-band flux (bins below ~250 Hz). */
    private data class Envelopes(
        val full: FloatArray,
        val low: FloatArray,
        // Log-spaced per-band mean log magnitudes, K=12 over 8 octaves —
        // downbeat profiles (see [downbeatPhase]) without a second FFT pass.
        val bands: Array<FloatArray>,
        // Half-wave-rectified flux of bins 1.5–5 kHz, weighted by
        // spectral flatness.
        val snare: FloatArray,
    )

    /**
     * Half-wave rectified spectral flux of log-compressed magnitudes,
     * [WIN]-point Hann frames at a [HOP]-sample hop, then [normalize]d.
     */
    private fun onsetEnvelope(samples: FloatArray, sampleRate: Int): Envelopes {
        val n = (samples.size - WIN) / HOP + 1
        val win = FloatArray(WIN) { (0.5 - 0.5 * cos(2.0 * Math.PI * it / WIN)).toFloat() }
        val fft = Fft(WIN)
        val re = FloatArray(WIN)
        val im = FloatArray(WIN)
        /**
         * It starts at zero, so frame 0's flux counts its whole spectrum as a rise.
         */
        var prevMag = FloatArray(WIN / 2)
        val out = FloatArray(n)
        val lowOut = FloatArray(n)
        val snareOut = FloatArray(n)
        // Low band below ~250 Hz, snare band 1.5–5 kHz.
        val kickBins = ((256_000.0 / sampleRate).toInt()).coerceIn(2, WIN / 2 - 1)
        /**
         * 1536000/1024 = 1500 Hz; bin 34 at 44.1 kHz.
         */
        val snBin0 = (1_536_000.0 / sampleRate).toInt().coerceIn(2, WIN / 2 - 2)
        /**
         * 5120000/1024 = 5000 Hz; bin 116 at 44.1 kHz. The coerce keeps the snare band at least
         * two bins wide.
         */
        val snBin1 = (5_120_000.0 / sampleRate).toInt().coerceIn(snBin0 + 1, WIN / 2 - 1)
        // Band edges: bin 2 → Nyquist, 8 octaves in K steps.
        val nyq = WIN / 2
        /**
         * edges[i] = 2·256^(i/12), running from bin 2 to bin 512 = nyq. Low edges can round to the
         * same bin; for example i = 1 gives 3 and i = 2 gives 5.
         */
        val edges = IntArray(K + 1) { (2.0 * (nyq / 2.0).pow(it.toDouble() / K)).roundToInt().coerceIn(1, nyq) }
        val bandsOut = Array(n) { FloatArray(K) }
        for (f in 0 until n) {
            val off = f * HOP
            for (i in 0 until WIN) {
                re[i] = samples[off + i] * win[i]
                im[i] = 0f
            }
            fft.transform(re, im)
            val cur = FloatArray(WIN / 2)
            var fullFlux = 0f
            var lowFlux = 0f
            var snFlux = 0f
            var snLogSum = 0.0
            var snLinSum = 0.0
            // Starts at bin 1, which skips DC.
            for (i in 1 until WIN / 2) {
                val mag = sqrt((re[i] * re[i] + im[i] * im[i]).toDouble()).toFloat()
                // Log compression tames the loudness range of the magnitudes.
                cur[i] = ln1p(1000f * mag)
                val d = cur[i] - prevMag[i]
                if (d > 0f) {
                    fullFlux += d
                    if (i <= kickBins) lowFlux += d
                    if (i in snBin0..snBin1) snFlux += d
                }
                if (i in snBin0..snBin1) {
                    snLogSum += ln(mag + 1e-6)
                    snLinSum += mag
                }
            }
            out[f] = fullFlux
            lowOut[f] = lowFlux
            // Spectral flatness weighting: near 1 for noise-like frames,
            // near 0 for tonal ones.
            val count = snBin1 - snBin0 + 1
            // Geometric over arithmetic mean of the band's magnitudes. The 1e-6 terms keep silent
            // frames finite.
            val flatness = exp(snLogSum / count) / (snLinSum / count + 1e-6)
            snareOut[f] = (snFlux * flatness).toFloat()
            for (b in 0 until K) {
                var acc = 0f
                // The maxOf makes a band whose edges coincide still read one bin, and the divisor
                // below is clamped to 1 to match.
                for (i in edges[b] until maxOf(edges[b + 1], edges[b] + 1)) acc += cur[i]
                bandsOut[f][b] = acc / (edges[b + 1] - edges[b]).coerceAtLeast(1)
            }
            prevMag = cur
        }
        normalize(out, sampleRate)
        normalize(lowOut, sampleRate)
        normalize(snareOut, sampleRate)
        return Envelopes(out, lowOut, bandsOut, snareOut)
    }

    /** Subtract a local mean (rolling window of ~1 s), clamp at zero, then
     *  divide by the median of the positive values so that median ≈ 1. */
    internal fun normalize(env: FloatArray, sampleRate: Int) {
        val n = env.size
        val local = FloatArray(n)
        // Example at 44.1 kHz: half = 86 frames, giving a 173-frame window of about 1.0 s. The
        // window trails: each frame is compared with itself and the previous 2·half frames.
        val half = (0.5 * sampleRate / HOP).roundToInt().coerceAtLeast(1)
        var running = 0.0
        for (i in 0 until n) {
            running += env[i]
            if (i >= 2 * half + 1) running -= env[i - 2 * half - 1]
            // Until the window fills, the mean covers only the i + 1 frames seen so far.
            local[i] = (running / (minOf(i + 1, 2 * half + 1))).toFloat()
        }
        for (i in 0 until n) env[i] = maxOf(0f, env[i] - local[i])
        val nonZero = env.filter { it > 0f }.sorted()
        // An all-zero envelope keeps a divisor of 1 and stays zero.
        val med = if (nonZero.isEmpty()) 1f else nonZero[nonZero.size / 2]
        for (i in 0 until n) env[i] /= med
    }

    /**
     * Iterative radix-2 Cooley-Tukey FFT. Twiddle factors precomputed once;
     * bit-reversal permutation applied in-place via paired swaps.
     */
    class Fft(private val n: Int) {
        private val cosT = FloatArray(n / 2) { cos(2.0 * Math.PI * it / n).toFloat() }
        /**
         * The negative sine gives the forward e^(−iθ) twiddles.
         */
        private val sinT = FloatArray(n / 2) { -sin(2.0 * Math.PI * it / n).toFloat() }
        private val rev = IntArray(n).also {
            val bits = Integer.numberOfTrailingZeros(n)
            // Bit-reverses i within log2(n) bits; for n = 8, 1 → 4 and 3 → 6.
            for (i in 0 until n) it[i] = Integer.reverse(i) ushr (32 - bits)
        }

        init {
            require(n and (n - 1) == 0) { "n must be a power of two" }
        }

        fun transform(re: FloatArray, im: FloatArray) {
            for (i in 0 until n) {
                val j = rev[i]
                // Each pair is swapped once; j == i stays in place.
                if (j > i) {
                    var t = re[i]; re[i] = re[j]; re[j] = t
                    t = im[i]; im[i] = im[j]; im[j] = t
                }
            }
            var size = 2
            while (size <= n) {
                val half = size / 2
                // Twiddle stride for this stage; k reaches cosT[half·step − step] < n/2.
                val step = n / size
                var start = 0
                while (start < n) {
                    var k = 0
                    var i = start
                    val end = start + half
                    while (i < end) {
                        val wr = cosT[k]
                        val wi = sinT[k]
                        val xr = re[i + half] * wr - im[i + half] * wi
                        val xi = re[i + half] * wi + im[i + half] * wr
                        re[i + half] = re[i] - xr; im[i + half] = im[i] - xi
                        re[i] += xr; im[i] += xi
                        k += step
                        i++
                    }
                    start += size
                }
                size *= 2
            }
        }
    }

    /**
     * Autocorrelation of the envelope with the mean and variance computed
     * once; [at] returns the normalized value at a lag given in frames.
     */
    private class Autocorrelation(private val env: FloatArray) {
        private val mean = env.average().toFloat()
        /**
         * This is the variance, so at() is about 1 at lag 0 and stays within ±1 roughly.
         */
        private val norm: Double = env.sumOf { ((it - mean) * (it - mean)).toDouble() } / env.size

        fun at(lagFrames: Double): Double {
            val lag = lagFrames.roundToInt()
            // Lags outside (0, size/2) return 0 instead of using too few overlapping frames.
            if (lag <= 0 || lag >= env.size / 2) return 0.0
            var acc = 0.0
            for (i in 0 until env.size - lag) acc += ((env[i] - mean) * (env[i + lag] - mean)).toDouble()
            return (acc / (env.size - lag)) / norm.coerceAtLeast(1e-9)
        }
    }

    /**
     * About 23 ms per frame at 44.1 kHz, with a 5.8 ms hop giving about 172 envelope frames/s.
     */
    private const val WIN = 1024
    private const val HOP = 256
    private const val K = 12         // bands for the downbeat profiles
}
