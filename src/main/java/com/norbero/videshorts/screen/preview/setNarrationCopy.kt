package com.norbero.videshorts.screen.preview

import android.net.Uri
import com.norbero.videshorts.extension.copyTo
import com.norbero.videshorts.service.FrameExtractor
import java.io.File

/** Copy [uri] to [target] and require that it has audio, or throw. */
internal suspend fun PreviewViewModel.setNarrationCopy(dir: File, uri: Uri, target: File) {
    dir.mkdirs()
    uri.copyTo(context.contentResolver, target)
    // When this throws, the copied target is left in place.
    if (!FrameExtractor.hasAudio(target)) {
        error("no audio")
    }
}
