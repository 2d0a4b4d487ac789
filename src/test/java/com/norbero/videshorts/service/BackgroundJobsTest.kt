/*
 * Robolectric tests run the app's workers through WorkManager on real media made by ffmpeg and
 * measured with ffprobe. The setup resets app statics and builds the plan store over the sessions
 * folder the app's module gives. project writes a session of 3 s clips for the built-in recipe and
 * saves its plan. Tests launch or enqueue work and wait in await, which idles the main looper
 * between polls. They then check the final work state and output data, the files left in the
 * session, and the preferences the workers change.
 */
package com.norbero.videshorts.service

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.norbero.videshorts.MainApp
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.inject.AppModule
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontagePlanner
import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.montage.VideoEncoder
import com.norbero.videshorts.recipe.RecipeRepository
import com.norbero.videshorts.resetAppStatics
import com.norbero.videshorts.screen.main.MainActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.media.Ffprobe
import stubs.media.StandInMediaStore

/** The app's workers, built by WorkManager through the app's Hilt factory, on media made by ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private lateinit var app: MainApp
    private lateinit var store: MontagePlanStore

    @Before
    fun start() {
        // Statics left by earlier tests in the same process are reset before the app is read.
        resetAppStatics()
        app = RuntimeEnvironment.getApplication() as MainApp
        store = MontagePlanStore(AppModule().provideFile(app))
    }

    /** A project of the built-in recipe with [shots] takes of 3 s; [silent] has no sound. */
    private fun project(shots: Int, silent: Int? = null): String {
        // Every project uses the same dirname, so each test has a single session.
        val dirname = "1700000000"
        val recorded = (1..shots).map { order ->
            val raw = Media.clip(File(store.sessionDir(dirname).apply { mkdirs() }, "$order.mp4"), 3.0, audio = order != silent)
            // rawSize is the clip's real length on disk.
            RecordedShot(order, recordedMs = 3000, rawSize = raw.length())
        }
        store.save(dirname, MontagePlan("basic", recorded))
        return dirname
    }

    /**
     * Polls done until it holds, failing after timeoutMs; it checks before each idle and sleeps 50
     * ms between rounds.
     */
    private fun await(what: String, timeoutMs: Long = 240_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Duration in seconds from ffprobe's format section; throws if the key is absent.
     */
    private fun seconds(file: File) = Ffprobe.entries(file.path)["format.duration"]!!.toDouble()

    @Test
    fun rendersTheFinalVideoWithItsMusicAfterTheHardwareEncoderFails() {
        // Three takes with the second one silent, while the final video must still carry an audio
        // stream.
        val dirname = project(shots = 3, silent = 2)
        val preferences = Preferences(app)
        // Hardware encoding starts switched on.
        assertTrue(preferences.hwEncoder)

        var last: WorkInfo? = null
        // launch returns a flow of WorkInfo; collecting it on IO keeps the latest info for the
        // test thread to poll.
        CoroutineScope(Dispatchers.IO).launch { VideoWorker.launch(app, dirname).collect { last = it } }
        await("the render") { last?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, last!!.state)
        val video = File(store.sessionDir(dirname), last!!.outputData.getString("filename")!!)
        assertTrue(video.name, video.name.startsWith("final_") && video.name.endsWith(".mp4"))
        // No MediaCodec encoder here: the failure is recorded and x264 renders every segment.
        assertFalse(preferences.hwEncoder)
        assertTrue(preferences.hwEncoderFailure.isNotEmpty())
        val recipes = RecipeRepository(app)
        val plan = store.load(dirname)!!
        // The expected length is the planner's montage length for x264 specs, the encoder used
        // after the fallback.
        val expectedMs = MontagePlanner.montageDurationMs(MontagePlanner.specs(recipes.default(), plan, VideoEncoder.X264))
        // Allowed to differ by 0.1 s.
        assertEquals(expectedMs / 1000.0, seconds(video), 0.1)
        val streams = Ffprobe.entries(video.path).filterKeys { it.endsWith("codec_type") }.values
        // One kind of each, video and audio; the set ignores how many streams of each kind there
        // are.
        assertEquals(setOf("video", "audio"), streams.toSet())
    }

    @Test
    fun aMissingSegmentIsRenderedAgain() {
        val dirname = project(shots = 2)
        var last: WorkInfo? = null
        CoroutineScope(Dispatchers.IO).launch { VideoWorker.launch(app, dirname).collect { last = it } }
        await("the first render") { last?.state?.isFinished == true }
        val dir = store.sessionDir(dirname)
        // The first segment the planner gives for this plan under x264; its processed file is
        // deleted along with the final video.
        val segment = MontagePlanner.segments(RecipeRepository(app).default(), store.load(dirname)!!, VideoEncoder.X264).first()
        File(dir, segment.processedName).delete()
        File(dir, last!!.outputData.getString("filename")!!).delete()

        // Reset so the wait below sees only the second run's info.
        last = null
        CoroutineScope(Dispatchers.IO).launch { VideoWorker.launch(app, dirname).collect { last = it } }
        await("the second render") { last?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, last!!.state)
        // The second run rendered the missing segment again.
        assertTrue(File(dir, segment.processedName).exists())
        assertTrue(File(dir, last!!.outputData.getString("filename")!!).exists())
    }

    @Test
    fun deletingAProjectRemovesItsFolderAndItsShotWorkAndTheStartSweepsEmptyOnes() {
        val dirname = project(shots = 1)
        val segment = MontagePlanner.segments(RecipeRepository(app).default(), store.load(dirname)!!, VideoEncoder.X264).first()
        // A shot job is enqueued before the delete, so the delete meets pending work for this
        // session.
        ShotWorker.enqueue(app, dirname, segment)

        CleanWorker.delete(app, dirname)
        await("the delete") { !store.sessionDir(dirname).exists() }

        // Its shot work was cancelled, or had ended: none is left to write into a folder that is gone.
        val shotWork = WorkManager.getInstance(app).getWorkInfosByTag(ShotWorker.tag(dirname, 1)).get()
        // A non-empty list shows the work existed; all finished means each was cancelled or had
        // completed.
        assertTrue(shotWork.toString(), shotWork.isNotEmpty() && shotWork.all { it.state.isFinished })

        // The camera screen's start sweeps projects without shots and session-named cache folders, all but the current one.
        val empty = store.sessionDir("1700000001").apply { mkdirs() }
        val cached = File(app.cacheDir, "1700000002").apply { mkdirs() }
        val current = store.sessionDir("1700000003").apply { mkdirs() }
        // 1700000003 is made current, so the sweep must keep it even though it has no shots.
        Preferences(app).sessionDirname = current.name
        // Starting MainActivity runs the sweep.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await("the sweep") { !empty.exists() && !cached.exists() }
        assertTrue(current.exists())
    }

    @Test
    fun theEncoderBenchWritesItsReportToDownloads() {
        // install returns the folder where the media store's downloads land.
        val downloads = StandInMediaStore.install()
        // The bench runs on the current session, here a one-shot project.
        Preferences(app).sessionDirname = project(shots = 1)

        BenchWorker.start(app)
        val work = WorkManager.getInstance(app)
        // Allowed ten minutes; unique work "bench" holds exactly one entry.
        await("the bench", timeoutMs = 600_000) { work.getWorkInfosForUniqueWork("bench").get().single().state.isFinished }

        val info = work.getWorkInfosForUniqueWork("bench").get().single()
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val report = File(downloads, "Download").listFiles()!!.single { it.name.endsWith(".txt") }
        // The output data gives the report as "Downloads/" followed by its file name.
        assertEquals("Downloads/${report.name}", info.outputData.getString("filename"))
        assertTrue(report.readText().contains("shot 1 of series"))
    }
}
