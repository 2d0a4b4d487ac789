package com.norbero.videshorts.screen.preview

import android.net.Uri
import com.norbero.videshorts.service.ClipImporter
import java.io.File

/** Copy [uri]'s stream into [raw] via [ClipImporter], returning the recorded length in milliseconds. */
internal suspend fun PreviewViewModel.copyClip(uri: Uri, raw: File): Long = ClipImporter.copy(context, uri, raw)
