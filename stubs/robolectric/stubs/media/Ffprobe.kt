// Stand-in for Android's media framework under Robolectric (its host here), whose media classes read
// no real file: the shadows beside this file hand on to Debian's ffprobe and ffmpeg processes.
package stubs.media

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

/** Runs ffprobe on a file and gives its answers as `section.key=value` pairs. */
object Ffprobe {
    fun entries(path: String): Map<String, String> {
        val process = ProcessBuilder(
            "ffprobe", "-v", "error", "-of", "flat=s=.",
            "-show_entries", "format=duration,format_name:stream=codec_type,codec_name,width,height,sample_rate,channels:stream_side_data=rotation",
            path,
        ).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) return emptyMap()
        return out.lines().filter { '=' in it }.associate { line ->
            line.substringBefore('=') to line.substringAfter('=').trim('"')
        }
    }

    /** Copies [length] bytes at [offset] of an open descriptor into a file ffprobe can read. */
    fun copy(fd: FileDescriptor, offset: Long, length: Long): String {
        val tmp = File.createTempFile("media", null).apply { deleteOnExit() }
        // The descriptor belongs to the caller: its stream is not closed here.
        val input = FileInputStream(fd).channel
        tmp.outputStream().channel.use { input.transferTo(offset, length, it) }
        return tmp.path
    }
}
