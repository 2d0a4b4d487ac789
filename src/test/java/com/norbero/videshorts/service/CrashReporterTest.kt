package com.norbero.videshorts.service

import android.app.Application
import java.io.File
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.media.StandInMediaStore

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashReporterTest {

    @Test
    fun anUncaughtExceptionLeavesItsReportAndReachesThePreviousHandler() {
        val context = RuntimeEnvironment.getApplication()
        val downloads = StandInMediaStore.install()
        var previous: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, t -> previous = t }
        CrashReporter.install(context)

        val crash = IllegalStateException("shutter jammed")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        val report = File(context.filesDir, "crash-last.txt").readText()
        assertTrue(report, "IllegalStateException: shutter jammed" in report && "thread: " in report)
        val copy = File(downloads, "Download").listFiles()!!.single()
        assertTrue(copy.name, copy.name.endsWith(".txt") && copy.readText() == report)
        assertSame(crash, previous)
    }
}
