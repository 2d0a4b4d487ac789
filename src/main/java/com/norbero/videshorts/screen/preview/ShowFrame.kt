/*
 * Loads the frame on the IO dispatcher, then shows it in the compare image view; a failed load
 * yields null, which clears the image.
 */
package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.service.FramePoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PreviewActivity.showFrame(point: FramePoint) {
    val bitmap = withContext(Dispatchers.IO) {
        loadFrame(point)
    }
    binding.flCompare.ivFrame.setImageBitmap(bitmap)
}
