package com.norbero.videshorts.montage

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import java.util.concurrent.CompletableFuture
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/** Test media made at test time: clips and tones by ffmpeg (through the ffmpeg-kit stand-in), click tracks as PCM. */
object Media {
    /** Runs [command] as service/Ffmpeg.kt's ffmpegOrThrow does. */
    fun ffmpeg(command: String) {
        val done = CompletableFuture<FFmpegSession>()
        FFmpegKit.executeAsync(command) { done.complete(it) }
        val session = done.get()
        check(ReturnCode.isSuccess(session.returnCode)) { "ffmpeg failed: ${session.output?.takeLast(2000)}" }
    }

    /** A 320x240 test-pattern clip of [ms], with a tone as its own sound. */
    fun clip(file: File, ms: Long): File = file.also {
        ffmpeg("-y -f lavfi -i testsrc2=size=320x240:rate=30 -f lavfi -i sine=frequency=300 -t ${ms / 1000.0} " +
            "-c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a aac '${it.path}'")
    }

    fun probe(file: File, entries: String): String =
        FFprobeKit.execute("-v error $entries -of csv=p=0 \"${file.path}\"").output.trim()

    fun durationMs(file: File): Long = (probe(file, "-show_entries format=duration").toDouble() * 1000).toLong()

    /** Decoded video frames, counted as service/Ffmpeg.kt's ffprobeFrames does. */
    fun frames(file: File): Long? =
        FfmpegCommands.parseFrames(FFprobeKit.execute(FfmpegCommands.probeFrames(file.path)).output)

    /** Mono float PCM of [input] (an ffmpeg lavfi source) at [rate], decoded by ffmpeg. */
    fun pcm(input: String, rate: Int, dir: File): FloatArray {
        val raw = File(dir, "pcm.raw")
        ffmpeg("-y -f lavfi -i \"$input\" -ac 1 -ar $rate -f f32le '${raw.path}'")
        val buf = ByteBuffer.wrap(raw.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()
        return FloatArray(buf.remaining()).also { buf.get(it) }
    }

    /** [bars] of 4/4 at [bpm] from [startMs], then 10 s of silence: a low thump on every beat and a
     *  snare's noise burst on every downbeat, with no backbeat. */
    fun snareTrack(bpm: Double, sr: Int, bars: Int, startMs: Int): FloatArray {
        val beat = 60.0 / bpm
        val out = FloatArray(((startMs / 1000.0 + bars * 4 * beat + 10) * sr).toInt())
        val rnd = Random(1)
        for (b in 0 until bars * 4) {
            val i0 = ((startMs / 1000.0 + b * beat) * sr).toInt()
            for (i in 0 until (0.15 * sr).toInt()) {
                val t = i.toDouble() / sr
                var v = 0.5 * sin(2 * PI * 60 * t) * exp(-t * 25)
                if (b % 4 == 0) v += 0.4 * (rnd.nextDouble() * 2 - 1) * exp(-t * 40)
                out[i0 + i] += v.toFloat()
            }
        }
        return out
    }

    /**
     * A 4/4 track at [bpm] starting at [startMs]: a kick on every downbeat and a noise tick on
     * every beat; bars where [loud] holds get a kick on every beat, a bass drone and louder ticks.
     */
    fun clickTrack(bpm: Double, sr: Int, bars: Int, startMs: Int, loud: (Int) -> Boolean = { false }): FloatArray {
        val beat = 60.0 / bpm
        val n = ((startMs / 1000.0 + bars * 4 * beat + 1) * sr).toInt()
        val out = FloatArray(n)
        val rnd = Random(1)
        for (b in 0 until bars * 4) {
            val loudBar = loud(b / 4)
            val i0 = ((startMs / 1000.0 + b * beat) * sr).toInt()
            for (i in 0 until (0.15 * sr).toInt()) {
                val t = i.toDouble() / sr
                var v = (if (loudBar) 0.3 else 0.1) * (rnd.nextDouble() * 2 - 1) * exp(-t * 60)
                if (loudBar || b % 4 == 0) v += (if (loudBar) 0.8 else 0.3) * sin(2 * PI * 60 * t) * exp(-t * 25)
                out[i0 + i] += v.toFloat()
            }
        }
        for (i in out.indices) {
            val t = i.toDouble() / sr - startMs / 1000.0
            if (t >= 0 && (t / (4 * beat)).toInt() < bars && loud((t / (4 * beat)).toInt())) out[i] += (0.25 * sin(2 * PI * 55 * t)).toFloat()
        }
        return out
    }
}
