// Stand-in for Android's media framework under Robolectric (its host here), whose MediaExtractor
// reads no real file: before Robolectric's own extractor opens a source, its tracks are read with
// Debian's ffprobe, and each audio track's samples are decoded by ffmpeg to 16-bit PCM, which a
// pass-through MediaCodec decoder hands on unchanged. Registered in robolectric.properties.
package stubs.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@Implements(MediaExtractor::class)
class ShadowFfmpegExtractor : ShadowMediaExtractor() {

    @Implementation
    override fun setDataSource(path: String) {
        register(DataSource.toDataSource(path), path)
        super.setDataSource(path)
    }

    @Implementation
    override fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>?) {
        val copy = File.createTempFile("media", null).apply { deleteOnExit() }
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        register(DataSource.toDataSource(context, uri, headers), copy.path)
        super.setDataSource(context, uri, headers)
    }

    private fun register(source: DataSource, path: String) {
        // Robolectric forgets every source's tracks between tests, each of which has its own app;
        // a file written anew under a used name (a freed clip name) is read anew.
        val read = listOf(RuntimeEnvironment.getApplication(), File(path).takeIf(File::isFile)?.readBytes().contentHashCode())
        if (registered[source] == read) return
        // addTrack only appends: the source's stale tracks go first.
        (TRACKS.get(null) as MutableMap<*, *>).remove(source)
        registered[source] = read
        val entries = Ffprobe.entries(path)
        val streams = entries.keys.mapNotNull { Regex("^streams\\.stream\\.(\\d+)\\.codec_type$").find(it)?.groupValues?.get(1) }
        var audioIndex = 0
        for (i in streams.map { it.toInt() }.sorted()) {
            val key = "streams.stream.$i."
            val type = entries[key + "codec_type"]
            val mime = MIMES[entries[key + "codec_name"]] ?: "$type/${entries[key + "codec_name"]}"
            val format = MediaFormat()
            format.setString(MediaFormat.KEY_MIME, mime)
            entries["format.duration"]?.toDoubleOrNull()?.let { format.setLong(MediaFormat.KEY_DURATION, (it * 1e6).toLong()) }
            val data = when (type) {
                "audio" -> {
                    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, entries[key + "sample_rate"]!!.toInt())
                    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, entries[key + "channels"]!!.toInt())
                    ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(BUFFER, BUFFER) { input, output -> output.put(input) })
                    pcm(path, audioIndex++)
                }
                "video" -> {
                    entries[key + "width"]?.toIntOrNull()?.let { format.setInteger(MediaFormat.KEY_WIDTH, it) }
                    entries[key + "height"]?.toIntOrNull()?.let { format.setInteger(MediaFormat.KEY_HEIGHT, it) }
                    ByteArray(0)
                }
                else -> continue
            }
            addTrack(source, format, data)
        }
    }

    /** The audio stream's samples as interleaved 16-bit little-endian PCM at its own rate. */
    private fun pcm(path: String, audioIndex: Int): ByteArray {
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-map", "0:a:$audioIndex",
            "-f", "s16le", "-acodec", "pcm_s16le", "-").start()
        val bytes = process.inputStream.readBytes()
        process.waitFor()
        return bytes
    }

    companion object {
        private const val BUFFER = 64 * 1024
        private val registered = HashMap<DataSource, List<Any>>()
        private val TRACKS = ShadowMediaExtractor::class.java.getDeclaredField("tracksMap").apply { isAccessible = true }
        private val MIMES = mapOf(
            "aac" to MediaFormat.MIMETYPE_AUDIO_AAC, "mp3" to MediaFormat.MIMETYPE_AUDIO_MPEG,
            "opus" to MediaFormat.MIMETYPE_AUDIO_OPUS, "vorbis" to MediaFormat.MIMETYPE_AUDIO_VORBIS,
            "flac" to MediaFormat.MIMETYPE_AUDIO_FLAC, "pcm_s16le" to MediaFormat.MIMETYPE_AUDIO_RAW,
            "h264" to MediaFormat.MIMETYPE_VIDEO_AVC, "hevc" to MediaFormat.MIMETYPE_VIDEO_HEVC,
            "mpeg4" to MediaFormat.MIMETYPE_VIDEO_MPEG4, "vp9" to MediaFormat.MIMETYPE_VIDEO_VP9,
        )
    }
}
