/*
 * Runs an encoder benchmark as a WorkManager job and saves its text report to Downloads. doWork
 * clears a scratch cache folder, asks pickSource for an input clip, and runs EncoderBench on it.
 * Report text that EncoderBench hands back is also copied to an internal file as it arrives, so a
 * failure report can include that partial text. On success the report and any sample MP4s are
 * written out. On failure, a report holding the stack trace is written instead.
 */
package com.norbero.videshorts.service

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.MontagePlanStore
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Runs the encoder benchmark in a Worker.
 *
 * Source: the most recent recording of the series on `preferences.sessionDirname` that is ≥ 2.2 s;
 * if there is none, a 3 s testsrc2 synthetic, which the report notes together with the advice
 * to re-run once a shot has been recorded.
 */
@HiltWorker
class BenchWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val preferences: Preferences,
    private val planStore: MontagePlanStore,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        // One stamp is shared by the success and failure filenames. Locale.US keeps the digits
        // ASCII whatever the device locale is.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        // The folder is wiped before use so files left from an earlier run can't mix in. The
        // finally block wipes it again afterwards.
        val workDir = File(context.cacheDir, "bench").apply { deleteRecursively(); mkdirs() }
        // Internal copy of the latest run's report text
        val internalCopy = File(context.filesDir, "bench-last.txt")
        try {
            val (source, sourceNote) = pickSource(workDir)
            // Each text the callback receives overwrites internalCopy. A failed write is dropped,
            // so it never stops the benchmark.
            val result = EncoderBench(context, source, workDir, sourceNote) { text ->
                runCatching { internalCopy.writeText(text) }
            }.run()
            val name = "CamJam-bench-$stamp"
            val reportPath = Downloads.writeText(context, "$name.txt", result.text)
            // Sample MP4s are copied next to the report; a failed copy is only logged.
            result.samples.forEach {
                runCatching { Downloads.copy(context, it, mime = "video/mp4", name = name) }
                    .onFailure(Timber::w)
            }
            return Result.success(Data.Builder().put("filename", reportPath).build())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.e(t)
            // If no partial text was ever saved, the report is just the "failed:" line and the
            // stack trace.
            val tail = runCatching { internalCopy.readText() }.getOrDefault("") +
                "\n\nfailed: ${t.stackTraceToString()}"
            val report = runCatching { Downloads.writeText(context, "CamJam-bench-$stamp-failed.txt", tail) }.getOrNull()
            // filename holds the report path, or the exception text if writing the report also
            // failed.
            return Result.failure(Data.Builder().put("filename", report ?: t.toString()).build())
        } finally {
            workDir.deleteRecursively()
        }
    }

    private suspend fun pickSource(workDir: File): Pair<File, String> {
        val dirname = preferences.sessionDirname
        // An empty dirname means there is no series, so plan stays null and the synthetic source
        // is used.
        val plan = dirname.takeIf { it.isNotEmpty() }?.let { planStore.load(it) }
        // Keeps shots of at least 2200 ms whose raw file exists, then takes the longest one. For
        // example, 1800, 2500 and 4100 ms gives 4100.
        val shot = plan?.shots
            ?.filter { it.recordedMs >= 2200L && File(planStore.sessionDir(dirname), it.rawName).exists() }
            ?.maxByOrNull { it.recordedMs }
        if (shot != null) {
            return File(planStore.sessionDir(dirname), shot.rawName) to
                "shot ${shot.order} of series $dirname (${shot.rawName}, ${shot.recordedMs} ms recorded)"
        }
        val synthetic = File(workDir, "source.mp4")
        // Generates a 3 s, 1080×1920, 30 fps H.264 test pattern. The output path is quoted so
        // spaces in it stay intact.
        ffmpegOrThrow(
            "-y -f lavfi -i testsrc2=size=1080x1920:rate=30 -t 3 -c:v libx264 -preset veryfast -crf 18 " +
                "-pix_fmt yuv420p '${synthetic.path}'",
        )
        return synthetic to
            "synthetic testsrc2 1080×1920 — no recording ≥ 2.2 s in the series; decoding it is " +
            "cheaper than real footage, better shoot a shot and repeat"
    }

    companion object {
        fun start(context: Context) {
            val request = OneTimeWorkRequestBuilder<BenchWorker>().build()
            // KEEP means a start while "bench" is still queued or running is ignored, not run a
            // second time.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("bench", ExistingWorkPolicy.KEEP, request)
        }
    }
}
