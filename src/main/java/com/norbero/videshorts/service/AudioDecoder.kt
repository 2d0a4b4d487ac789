package com.norbero.videshorts.service

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteOrder

/**
 * Decode any audio container/codec MediaCodec can read to a single-channel
 * float32 PCM array at a **caller-specified rate**.
 *
 * Two shapes: [decodeTo] streams into any [SampleSink], [decodeMono] is the
 * convenience for callers that want a resident array.
 */
object AudioDecoder {

    /**
     * Destination for decoded PCM at the target rate. [size] is the running
     * sample count. A sink failure aborts the decode (exceptions propagate out
     * of [decodeTo]).
     */
    interface SampleSink {
        val size: Long
        fun add(v: Float)
    }

    /** In-heap accumulator with the classic doubling array-list growth. */
    class FloatSink : SampleSink {
        private var data = FloatArray(1 shl 16)
        override var size = 0L
            private set

        override fun add(v: Float) {
            if (size >= data.size) data = data.copyOf(data.size * 2)
            data[size.toInt()] = v
            size++
        }

        fun toArray(): FloatArray = data.copyOf(size.toInt())
    }

    class Pcm(val samples: FloatArray, val sampleRate: Int)

    /**
     * Streaming linear resampler carrying fractional phase and the previous
     * boundary sample across decoded chunks, so chunk edges don't pop or drift.
     */
    class Resampler(private val step: Double) {
        /**
         * Starting at 1.0 makes the first output equal chunk[0] exactly (idx 1, f 0), with no
         * blend against the initial zero prev.
         */
        private var pos = 1.0
        private var prev = 0f

        fun push(chunk: FloatArray, n: Int, out: SampleSink) {
            if (n <= 0) return
            // pos is offset by one. Index 0 interpolates from the previous chunk's last sample
            // (prev), so the first output of a chunk can straddle the chunk boundary.
            while (pos < n) {
                val idx = pos.toInt()
                val f = (pos - idx).toFloat()
                val a = if (idx == 0) prev else chunk[idx - 1]
                val b = chunk[idx]
                out.add((1 - f) * a + b * f)
                pos += step
            }
            // This keeps the fractional phase for the next chunk. The loop exits with pos >= n, so
            // the carried pos is never negative.
            pos -= n
            prev = chunk[n - 1]
        }
    }

    /** Decode the file's first `maxSeconds` of audio to mono float at `targetRate`. */
    fun decodeMono(file: File, targetRate: Int, maxSeconds: Int): Pcm {
        val out = FloatSink()
        decodeTo(file, targetRate, maxSeconds, out)
        return Pcm(out.toArray(), targetRate)
    }

    /** Stream the first `maxSeconds` of mono float audio at `targetRate` into [out]. */
    fun decodeTo(file: File, targetRate: Int, maxSeconds: Int, out: SampleSink) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(file.path)
            val trackIdx = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: error("no audio track in ${file.name}")
            extractor.selectTrack(trackIdx)
            val format = extractor.getTrackFormat(trackIdx)
            val mime = format.getString(MediaFormat.KEY_MIME)!!

            var srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var floatPcm = false                 // pcm-encoding 4 = PCM_FLOAT, else 16-bit

            val decoder = MediaCodec.createDecoderByType(mime).also { codec = it }
            decoder.configure(format, null, null, 0)
            decoder.start()

            // The step is source samples per output sample. For example, 48000 / 16000 = 3, so
            // every third source sample is kept.
            var resampler = Resampler(srcRate.toDouble() / targetRate)

            val bi = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            // The Long multiply avoids Int overflow. For example, 30 s at 16000 Hz gives 480000.
            val maxOut = maxSeconds.toLong() * targetRate
            var tmp = FloatArray(1 shl 12)

            // The limit is checked only per decoded buffer, so the output can overshoot maxOut by
            // up to one chunk's resampled length.
            while (!outputDone && out.size < maxOut) {
                if (!inputDone) {
                    // A timeout of 0 never blocks on input; the 1000 µs output wait paces the
                    // loop.
                    val inIdx = decoder.dequeueInputBuffer(0)
                    if (inIdx >= 0) {
                        val buf = decoder.getInputBuffer(inIdx)!!
                        val n = extractor.readSampleData(buf, 0)
                        if (n < 0) {
                            // This is an empty buffer carrying only the end-of-stream flag.
                            // Decoding continues until the flag comes out the other side.
                            decoder.queueInputBuffer(inIdx, 0, 0,
                                0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(inIdx, 0, n,
                                extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                val outIdx = decoder.dequeueOutputBuffer(bi, 1000)
                when {
                    outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val f = decoder.outputFormat
                        srcRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        srcChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        floatPcm = f.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                            f.getInteger(MediaFormat.KEY_PCM_ENCODING) ==
                            AudioFormat.ENCODING_PCM_FLOAT
                        // Rebuilding resets the phase and prev to match the new rate.
                        resampler = Resampler(srcRate.toDouble() / targetRate)
                    }
                    outIdx >= 0 -> {
                        val buf = decoder.getOutputBuffer(outIdx)!!
                        // Position and limit restrict the view to the valid bytes before
                        // asFloatBuffer/asShortBuffer slice it.
                        buf.position(bi.offset)
                        buf.limit(bi.offset + bi.size)
                        // Downmix (and the more common 16-bit PCM, converted to
                        // [-1,1)) to mono float in `tmp`.
                        val frames: Int
                        if (floatPcm) {
                            val fb = buf.order(ByteOrder.nativeOrder()).asFloatBuffer()
                            // A trailing partial frame is dropped.
                            frames = fb.remaining() / srcChannels
                            // tmp only grows and is reused across buffers.
                            if (tmp.size < frames) tmp = FloatArray(frames)
                            for (i in 0 until frames) {
                                var sum = 0f
                                for (c in 0 until srcChannels) sum += fb.get()
                                tmp[i] = sum / srcChannels
                            }
                        } else {
                            val sb = buf.order(ByteOrder.nativeOrder()).asShortBuffer()
                            frames = sb.remaining() / srcChannels
                            if (tmp.size < frames) tmp = FloatArray(frames)
                            for (i in 0 until frames) {
                                var sum = 0
                                for (c in 0 until srcChannels) sum += sb.get().toInt()
                                // This is the channel mean scaled by 32768 to give [-1,1). For
                                // example, stereo 32767 and -32768 averages to -1/65536.
                                tmp[i] = sum / (srcChannels * 32768f)
                            }
                        }

                        resampler.push(tmp, frames, out)

                        // Release only after push, because the resampler reads tmp rather than
                        // buf.
                        decoder.releaseOutputBuffer(outIdx, false)
                        if (bi.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                    }
                }
            }
        } finally {
            // stop can throw when the codec never started. Release still runs either way.
            codec?.let { try { it.stop() } catch (_: Throwable) {} ; it.release() }
            extractor.release()
        }
    }
}
