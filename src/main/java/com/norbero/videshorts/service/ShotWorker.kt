package com.norbero.videshorts.service

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontagePlanner
import com.norbero.videshorts.montage.Segment
import com.norbero.videshorts.montage.ShotSpec
import com.norbero.videshorts.montage.TransitionSpec
import com.norbero.videshorts.montage.VideoEncoder
import com.norbero.videshorts.recipe.RecipeRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Processes one [Segment] of a [MontagePlan] — a per-shot video or a two-shot
 * transition — in its own worker.
 *
 * The worker looks its plan up in the plan store by the session directory
 * name instead of being handed a plan through `Data`.
 */
@HiltWorker
class ShotWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val planStore: MontagePlanStore,
    private val recipes: RecipeRepository,
    private val preferences: Preferences,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // enqueue always sets both keys.
        val dirname = inputData.getString(KEY_DIRNAME)!!
        val expectedName = inputData.getString(KEY_FILENAME)!!

        return try {
            val plan = checkNotNull(planStore.load(dirname)) { "no plan in $dirname" }
            val recipe = checkNotNull(recipes.byId(plan.recipeId)) { "unknown recipe ${plan.recipeId}" }
            // The segment is recomputed from the current plan and matched by output name. A
            // changed plan therefore yields no match instead of outdated work.
            val segment = MontagePlanner.segments(recipe, plan, Transcoder.encoder(preferences))
                .firstOrNull { it.processedName == expectedName }

            if (segment == null) {
                // A job enqueued for a segment that is no longer part of the plan.
                Timber.d("stale shot job %s/%s", dirname, expectedName)
                Result.success()
            } else {
                try {
                    process(planStore.sessionDir(dirname), segment)
                } catch (failed: HwEncoderFailed) {
                    // The hardware encoder failed: record that, then enqueue
                    // every segment again for the software encoder.
                    Transcoder.encoderFailed(preferences, failed)
                    // The list is rebuilt with X264, so every segment is planned for the software
                    // encoder, not only the one that failed.
                    for (remaining in MontagePlanner.segments(recipe, plan, VideoEncoder.X264)) {
                        enqueue(applicationContext, dirname, remaining)
                    }
                    // This job still succeeds. The re-enqueue uses KEEP, so any segment whose work
                    // is still queued or running is left in place.
                    return Result.success()
                }

                Result.success(workDataOf(KEY_FILENAME to segment.processedName))
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled job stops as cancelled and is not logged and reported
            // as a failure.
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            Result.failure()
        }
    }

    companion object {
        private const val KEY_DIRNAME = "dirname"
        private const val KEY_FILENAME = "filename"

        /**
         * Enqueue the work for one segment of a session and return its unique
         * work name.
         *
         * KEEP: a second enqueue for the same segment leaves the existing work
         * in place.
         */
        fun enqueue(context: Context, dirname: String, segment: Segment): String {
            val name = uniqueName(dirname, segment)
            val request = OneTimeWorkRequestBuilder<ShotWorker>()
                .addTag(sessionTag(dirname))
                .apply { segment.orders.forEach { addTag(tag(dirname, it)) } }
                .setInputData(
                    Data.Builder()
                        .put(KEY_DIRNAME, dirname)
                        .put(KEY_FILENAME, segment.processedName)
                        .build(),
                )
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request)

            return name
        }

        /** Process one segment. Does nothing if its output already exists. */
        suspend fun process(dir: File, segment: Segment) {
            val output = File(dir, segment.processedName)
            // Finished output is never redone, so a retried or repeated job costs nothing.
            if (output.exists()) return

            val inputs = segment.rawNames.map { File(dir, it) }
            for (input in inputs) {
                // Every raw input must exist before the transcoder starts.
                check(input.exists()) { "raw ${input.name} is missing" }
            }

            // Write to a temporary file and rename, so a half-written file is
            // never taken for finished output.
            val tmp = File(dir, segment.processedName + ".tmp.mp4")
            try {
                Transcoder.run(tmp, FfmpegCommands.frames(segment), inputs, segment.encoder) { decoders ->
                    when (segment) {
                        is ShotSpec -> FfmpegCommands.encodeShot(
                            inputs[0].path, tmp.path, segment, decoder = decoders[0],
                        )
                        is TransitionSpec -> FfmpegCommands.encodeTransition(
                            inputs[0].path, inputs[1].path, tmp.path, segment,
                            prevDecoder = decoders[0], nextDecoder = decoders[1],
                        )
                    }
                }
                withContext(Dispatchers.IO) {
                    // renameTo reports failure by returning false, so that result is turned into
                    // an exception here.
                    check(tmp.renameTo(output)) { "cannot rename ${tmp.name}" }
                }
            } finally {
                // After a successful rename the temporary file no longer exists and this does
                // nothing. After a failure it removes the partial output.
                tmp.delete()
            }
        }

        /**
         * One tag per order a segment covers; the session has a tag of its
         * own for [cancelAll].
         */
        fun tag(dirname: String, order: Int): String = "shot:$dirname:$order"

        private fun sessionTag(dirname: String): String = "shot:$dirname"

        /**
         * The name is keyed by output file, so with KEEP each output has at most one live job.
         */
        fun uniqueName(dirname: String, segment: Segment): String =
            "shot:$dirname:${segment.processedName}"

        /** Cancel whatever is processing [order]. */
        fun cancel(context: Context, dirname: String, order: Int) {
            WorkManager.getInstance(context).cancelAllWorkByTag(tag(dirname, order))
        }

        fun cancelAll(context: Context, dirname: String) {
            WorkManager.getInstance(context).cancelAllWorkByTag(sessionTag(dirname))
        }

        /**
         * Throw away output for [orders]: cancel their jobs first, then delete
         * their stale files.
         */
        fun invalidate(context: Context, dir: File, dirname: String, orders: Iterable<Int>) {
            for (order in orders) cancel(context, dirname, order)
            for (file in Segment.staleFiles(dir, orders)) file.delete()
        }

        /** Suspend until no worker enqueued under [name] is running or queued. */
        suspend fun await(context: Context, name: String) {
            val manager = WorkManager.getInstance(context)
            var work = manager.getWorkInfosForUniqueWorkFlow(name).first()
            // An empty list means no work exists under this name, and the wait ends at once.
            // Otherwise it polls every 200 ms.
            while (work.isNotEmpty() && work.any { !it.state.isFinished }) {
                delay(200)
                work = manager.getWorkInfosForUniqueWorkFlow(name).first()
            }
        }
    }
}
