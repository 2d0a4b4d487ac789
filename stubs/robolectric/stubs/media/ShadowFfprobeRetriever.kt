// Stand-in for Android's media framework under Robolectric (its host here): MediaMetadataRetriever
// reads real files through Debian's ffprobe. Registered in src/test/resources/robolectric.properties.
package stubs.media

import android.media.MediaMetadataRetriever
import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaMetadataRetriever::class)
class ShadowFfprobeRetriever {
    private var entries: Map<String, String> = emptyMap()

    @Implementation
    fun setDataSource(path: String) {
        entries = Ffprobe.entries(path)
        if (entries.isEmpty()) throw IllegalArgumentException("cannot read $path")
    }

    @Implementation
    fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) = setDataSource(Ffprobe.copy(fd, offset, length))

    @Implementation
    fun extractMetadata(key: Int): String? {
        val video = entries.entries.firstOrNull { it.key.endsWith("codec_type") && it.value == "video" }
            ?.key?.removeSuffix("codec_type")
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
}
