/*
 * Saves the file to the gallery under a name built from the view model's dirname.
 */
package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.service.GallerySaver
import java.io.File

suspend fun PreviewActivity.saveToGallery(file: File) =
    GallerySaver.save(applicationContext, file, "CamJam_${viewModel.dirname}.mp4")
