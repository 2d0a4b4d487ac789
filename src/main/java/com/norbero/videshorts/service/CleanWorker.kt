/*
 * Deletes session folders in the background through WorkManager, in one of two modes chosen by the
 * input data. A job carrying a "delete" key removes that one session folder. A job carrying
 * "dirname" sweeps instead: it keeps that session, removes every other session without shots, and
 * removes session-named folders from the cache directories. The companion functions build the
 * input keys that doWork reads.
 */
package com.norbero.videshorts.service

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.norbero.videshorts.montage.MontagePlanStore
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

@HiltWorker
class CleanWorker @AssistedInject constructor(@Assisted context: Context, @Assisted parameters: WorkerParameters, private val planStore: MontagePlanStore) :
    CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val keep = inputData.getString("dirname").orEmpty()
        val delete = inputData.getString("delete")
        try {
            withContext(Dispatchers.IO) {
                // A delete key takes priority, so when it is present the sweep branch is skipped
                // even if dirname is also set.
                if (delete != null) {
                    planStore.sessionDir(delete).deleteRecursively()
                } else {
                    // Sessions other than the kept one that have no shots
                    planStore.sessionDirs().filter { it.name != keep }
                        .filter { planStore.load(it.name)?.shots.isNullOrEmpty() }
                        .forEach(File::deleteRecursively)
                    // externalCacheDir may be null, and listFiles returns null for a folder it
                    // cannot read, so both are dropped instead of failing the sweep.
                    listOfNotNull(applicationContext.cacheDir, applicationContext.externalCacheDir)
                        .mapNotNull { it.listFiles() }
                        .flatMap { files ->
                            files
                                .filter { it.isDirectory }
                                .filter { MontagePlanStore.SESSION_REGEX.matches(it.name) }
                        }.forEach(File::deleteRecursively)
                }
            }
        } catch (t: Throwable) {
            Timber.e(t)
            // Any thrown error is logged and the job ends as failed, so WorkManager does not retry
            // it, and folders already removed stay removed.
            return Result.failure()
        }
        return Result.success()
    }

    companion object {
        fun delete(context: Context, dirname: String) {
            // ShotWorker.cancelAll runs before the delete is enqueued.
            ShotWorker.cancelAll(context, dirname)
            val request = OneTimeWorkRequestBuilder<CleanWorker>()
                .setInputData(workDataOf("delete" to dirname))
                .build()
            // Each folder gets its own unique work name under KEEP, so a repeated delete of the
            // same folder is dropped while the first is still pending.
            WorkManager
                .getInstance(context)
                .enqueueUniqueWork("clean:$dirname", ExistingWorkPolicy.KEEP, request)
        }

        fun sweep(context: Context, keep: String) {
            val request = OneTimeWorkRequestBuilder<CleanWorker>()
                .setInputData(workDataOf("dirname" to keep))
                .build()
            // All sweeps share one work name under REPLACE, so a newer sweep replaces a pending
            // one and the latest keep value wins.
            WorkManager
                .getInstance(context)
                .enqueueUniqueWork("clean", ExistingWorkPolicy.REPLACE, request)
        }
    }
}
