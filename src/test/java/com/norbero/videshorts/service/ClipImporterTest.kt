package com.norbero.videshorts.service

import android.app.Application
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClipImporterTest {

    @Test
    fun copiesAPickedClipIntoTheRawFileWithItsUsableLength() {
        val context = RuntimeEnvironment.getApplication()
        val picked = Media.clip(File(context.cacheDir, "picked.mp4"), 2.0)
        val raw = File(context.filesDir, "sessions/1/3.mp4").apply { parentFile!!.mkdirs() }

        val usableMs = ClipImporter.copy(context, Media.contentUri(picked), raw)

        assertTrue(raw.readBytes().contentEquals(picked.readBytes()))
        assertEquals(2000.0 - 40, usableMs.toDouble(), 40.0)
        assertTrue(FrameExtractor.hasAudio(raw))
    }
}
