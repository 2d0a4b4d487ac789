package com.norbero.videshorts.montage

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import kotlin.math.sqrt

/**
 * A compact loudness envelope: one RMS value per [binMs] window, normalised into 0..1.
 */
class Waveform(
    /** Window size in ms. */
    private val binMs: Int,
    private val rms: FloatArray,
) {
    /**
     * A trailing partial window counts as a whole bin, so 3 bins at 20 ms give 60 ms.
     */
    val durationMs: Long get() = rms.size.toLong() * binMs

    /** RMS at [timeMs]; 0 outside the recording. */
    fun at(timeMs: Long): Float {
        if (timeMs < 0) return 0f
        // Integer division picks the window: 45 ms with 20 ms bins falls in bin 2.
        val i = (timeMs / binMs).toInt()
        return if (i < rms.size) rms[i] else 0f
    }

    /** Persist as `magic(int) binMs(int) n(int) then n × float32`, big-endian. */
    fun save(file: File) {
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream().buffered()).use { out ->
            out.writeInt(MAGIC)
            out.writeInt(binMs)
            out.writeInt(rms.size)
            for (v in rms) out.writeFloat(v)
        }
    }

    /**
     * Streams PCM in, emits RMS per window. Doubles its store as needed rather than
     * preallocating by a duration guess.
     */
    class Builder(sampleRate: Int, private val binMs: Int = 20) {
        /**
         * At 44100 Hz and 20 ms this is 882 samples. The floor of 1 matters because with 0 the bin
         * would never fill and [add] would never flush.
         */
        private val perBin = ((sampleRate.toLong() * binMs) / 1000).toInt().coerceAtLeast(1)
        private var bins = FloatArray(4096)
        private var count = 0
        private var acc = 0.0
        private var inBin = 0
        /** Samples ingested so far. */
        var size: Long = 0
            private set

        fun add(v: Float) {
            acc += v.toDouble() * v
            ++inBin
            ++size
            if (inBin == perBin) flush()
        }

        private fun flush() {
            if (inBin == 0) return
            // Growth doubles the store (4096, then 8192), so appends stay cheap on long
            // recordings.
            if (count == bins.size) bins = bins.copyOf(bins.size * 2)
            bins[count++] = sqrt(acc / inBin).toFloat()
            acc = 0.0
            inBin = 0
        }

        fun build(): Waveform {
            // Emits the last partial window, averaged over only the samples it received.
            flush()
            val out = bins.copyOf(count)
            // Normalise so the loudest window is 1; silence stays at ~0.
            val max = out.maxOrNull() ?: 0f
            // A max of 0 means all silence, and skipping the division avoids 0/0 producing NaN.
            if (max > 0f) for (i in out.indices) out[i] /= max
            return Waveform(binMs, out)
        }
    }

    companion object {
        // "WAV1"
        private const val MAGIC = 0x57415631
        fun fromPcm(samples: FloatArray, sampleRate: Int, binMs: Int = 20): Waveform {
            val b = Builder(sampleRate, binMs)
            for (s in samples) b.add(s)
            return b.build()
        }

        fun load(file: File): Waveform? {
            if (!file.exists()) return null
            return try {
                DataInputStream(file.inputStream().buffered()).use { inp ->
                    if (inp.readInt() != MAGIC) return null
                    val binMs = inp.readInt()
                    val n = inp.readInt()
                    // Header values are checked before allocating, which caps the array at 10
                    // million floats.
                    if (binMs <= 0 || n < 0 || n > 10_000_000) return null
                    val rms = FloatArray(n) { inp.readFloat() }
                    Waveform(binMs, rms)
                }
            } catch (e: Exception) {
                // A truncated file or a read error yields null instead of throwing.
                null
            }
        }
    }
}
