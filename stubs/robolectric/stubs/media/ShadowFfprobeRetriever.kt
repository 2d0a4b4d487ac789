// Stand-in for Android's media framework under Robolectric (its host here): MediaMetadataRetriever
// reads real files through Debian's ffprobe. Registered in src/test/resources/robolectric.properties.
package stubs.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaMetadataRetriever::class)
class ShadowFfprobeRetriever {
    private var entries: Map<String, String> = emptyMap()
    private var path: String? = null

    @Implementation
    fun setDataSource(path: String) {
        this.path = path
        entries = Ffprobe.entries(path)
        if (entries.isEmpty()) throw IllegalArgumentException("cannot read $path")
    }

    @Implementation
    fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) = setDataSource(Ffprobe.copy(fd, offset, length))

    @Implementation
    fun extractMetadata(key: Int): String? {
        val video = entries.entries.firstOrNull { it.key.endsWith("codec_type") && it.value == "video" }
            ?.key?.removeSuffix("codec_type")
        // Only these four keys are answered; any other key gives null in this stub, unlike
        // Android, which also fills keys such as the MIME type.
        return when (key) {
            MediaMetadataRetriever.METADATA_KEY_DURATION ->
                entries["format.duration"]?.toDoubleOrNull()?.let { Math.round(it * 1000).toString() }
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> video?.let { entries[it + "width"] }
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> video?.let { entries[it + "height"] }
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ->
                video?.let { v -> (entries.entries.firstOrNull { it.key.startsWith(v) && it.key.endsWith("rotation") }
                    ?.value?.toIntOrNull()?.let { (360 - it) % 360 } ?: 0).toString() }
            else -> null
        }
    }

    /**
     * option is ignored in this stub, unlike Android, where it picks a sync frame or the closest
     * frame.
     */
    @Implementation
    fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = frame(timeUs, "iw:ih")

    @Implementation
    fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? =
        frame(timeUs, "$dstWidth:$dstHeight:force_original_aspect_ratio=decrease")

    /**
     * params is dropped, unlike Android, which uses its pixel format.
     */
    @Implementation
    fun getFrameAtTime(timeUs: Long, option: Int, params: MediaMetadataRetriever.BitmapParams): Bitmap? =
        getFrameAtTime(timeUs, option)

    @Implementation
    fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int, params: MediaMetadataRetriever.BitmapParams): Bitmap? =
        getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight)

    /** The frame at [timeUs] (the last one, past the end) decoded by ffmpeg at [scale]. */
    private fun frame(timeUs: Long, scale: String): Bitmap? {
        val png = File.createTempFile("frame", ".png").apply { deleteOnExit() }
        val duration = entries["format.duration"]?.toDoubleOrNull() ?: return null
        val seconds = minOf(timeUs / 1e6, maxOf(0.0, duration - 0.05))
        val rc = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", "%.3f".format(java.util.Locale.US, seconds),
            "-i", path, "-frames:v", "1", "-vf", "scale=$scale", png.path).start().waitFor()
        return if (rc == 0 && png.length() > 0) BitmapFactory.decodeFile(png.path) else null
    }
}
