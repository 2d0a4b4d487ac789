/*
 * Fetches one video frame as a bitmap, logging any throwable and returning null instead of letting
 * it propagate.
 */
package com.norbero.videshorts.screen.preview

import android.graphics.Bitmap
import com.norbero.videshorts.service.FrameExtractor
import com.norbero.videshorts.service.FramePoint
import timber.log.Timber

fun loadFrame(point: FramePoint): Bitmap? =
    try {
        FrameExtractor.frameAt(point)
    } catch (t: Throwable) {
        Timber.e(t)
        null
    }
