package com.norbero.videshorts

import android.os.Looper
import com.norbero.videshorts.inject.AppModule
import com.norbero.videshorts.service.CleanWorker
import com.norbero.videshorts.service.CrashReporter
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class MainAppTest {

    @Test
    fun theAppStartsAndWorkManagerBuildsItsWorkersThroughHilt() {
        resetAppStatics()
        val app = RuntimeEnvironment.getApplication() as MainApp

        // Reading the lateinit field throws unless Hilt injected it in onCreate.
        assertTrue(app.workerFactory === app.workManagerConfiguration.workerFactory)
        assertTrue(Timber.treeCount > 0)
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        assertTrue(handler.javaClass.name, handler.javaClass.name.startsWith(CrashReporter::class.java.name))

        // CleanWorker has no constructor WorkManager could call by itself: only Hilt's factory
        // builds it, with its plan store on the sessions folder.
        val project = File(AppModule().provideFile(app), "1700000000").apply { mkdirs() }
        File(project, "1.mp4").writeText("take")
        CleanWorker.delete(app, project.name)
        val end = System.currentTimeMillis() + 20_000
        while (project.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue("the project is deleted", !project.exists())
    }
}
