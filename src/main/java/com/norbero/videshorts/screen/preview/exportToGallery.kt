package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.service.GallerySaver
import java.io.File

/** Export [tmp] to the gallery as `CamJam_<dirname>_<order>.mp4`. */
internal suspend fun PreviewViewModel.exportToGallery(tmp: File, order: Int) = GallerySaver.save(context, tmp, "CamJam_${dirname}_$order.mp4")
