package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.service.FrameExtractor
import java.io.File

/** Whether [raw] carries an audio track, as reported by [FrameExtractor.hasAudio]. */
internal suspend fun PreviewViewModel.hasAudio(raw: File): Boolean = FrameExtractor.hasAudio(raw)
