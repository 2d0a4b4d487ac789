package com.norbero.videshorts.service

import android.net.Uri
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test media made by ffmpeg. */
object Media {
    /** A click on every beat at [bpm] over a low hum, [seconds] long. */
    fun clickTrack(file: File, bpm: Int, seconds: Int = 20): File = ffmpeg(
        "-f", "lavfi", "-i",
        "aevalsrc='0.8*sin(2*PI*1000*t)*lt(mod(t\\,${60.0 / bpm})\\,0.03)+0.05*sin(2*PI*110*t)':s=22050:d=$seconds",
        file.path,
    )

    /** A test-pattern clip, with a tone unless [audio] is false. */
    fun clip(file: File, seconds: Double, audio: Boolean = true): File = ffmpeg(
        *arrayOf("-f", "lavfi", "-i", "testsrc2=s=320x568:r=30:d=$seconds") +
            (if (audio) arrayOf("-f", "lavfi", "-i", "sine=f=440:d=$seconds", "-c:a", "aac") else emptyArray()) +
            arrayOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.path),
    )

    /** A content Uri that hands out [file] as a picker's result would. */
    fun contentUri(file: File): Uri = Uri.parse("content://picked/${file.name}").also { uri ->
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStreamSupplier(uri) { file.inputStream() }
    }

    /** Runs ffmpeg on [args], whose last one is the output file; fails with ffmpeg's log. */
    fun ffmpeg(vararg args: String): File {
        val out = File(args.last())
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", *args).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { log }
        return out
    }
}
