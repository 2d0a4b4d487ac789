package com.norbero.videshorts.service

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.Duck
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontagePlanner
import com.norbero.videshorts.montage.MusicFit
import com.norbero.videshorts.montage.MusicFitter
import com.norbero.videshorts.montage.Narration
import com.norbero.videshorts.montage.Segment
import com.norbero.videshorts.montage.ShotSpec
import com.norbero.videshorts.montage.SoundClip
import com.norbero.videshorts.montage.VideoEncoder
import com.norbero.videshorts.recipe.RecipeRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Concatenates the processed segments of a session and mixes music, narration and the shots'
 * own audio into the final video.
 *
 * The final file name carries a hash of every input it was built from (segments, music, audio
 * settings), so a run with unchanged inputs returns the existing file instead of rebuilding it.
 */
@HiltWorker
class VideoWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val planStore: MontagePlanStore,
    private val recipes: RecipeRepository,
    private val preferences: Preferences,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val dirname = inputData.getString("dirname")!!
        val dir = planStore.sessionDir(dirname)
        // Concat list, concatenated video, and muxed video written by this run.
        val temps = mutableListOf<File>()
        return try {
            work(dirname, dir, temps)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so WorkManager sees the run as cancelled; the Throwable
            // branch below would otherwise report it as a failure.
            throw e
        } catch (t: Throwable) {
            Timber.e(t)
            Result.failure()
        } finally {
            removeTemps(temps)
        }
    }

    private suspend fun work(dirname: String, dir: File, temps: MutableList<File>): Result {
        val plan = planStore.load(dirname) ?: error("no plan in $dirname")
        val recipe = recipes.byId(plan.recipeId) ?: error("unknown recipe ${plan.recipeId}")

        // Every segment must be processed before concatenation; missing ones are produced here.
        var specs = MontagePlanner.specs(recipe, plan, Transcoder.encoder(preferences))
        // An empty spec list would break specs.first() and specs.last() below.
        if (specs.isEmpty()) error("nothing recorded")
        var segments = MontagePlanner.segments(specs)
        try {
            for (segment in segments) ensureProcessed(dirname, dir, segment)
        } catch (e: HwEncoderFailed) {
            // The hardware encoder failed: switch to x264 and make sure all segments exist.
            Transcoder.encoderFailed(preferences, e)
            // Specs and segments are rebuilt for x264, so the segment names and the hash match the
            // files actually produced.
            specs = MontagePlanner.specs(recipe, plan, VideoEncoder.X264)
            segments = MontagePlanner.segments(specs)
            for (segment in segments) ensureProcessed(dirname, dir, segment)
        }
        val montageMs = MontagePlanner.montageDurationMs(specs)

        val source = withContext(Dispatchers.IO) { recipes.musicFile(recipe) }
        val sourceMs = withContext(Dispatchers.IO) { recipes.musicDurationMs(recipe) }
        // The offset is clamped so at least 1 ms of music remains. For example, a 30000 ms source
        // with startMs 45000 gives offset 29999 and musicMs 1.
        val offsetMs = recipe.music.startMs.coerceAtMost(sourceMs - 1)
        val musicMs = sourceMs - offsetMs
        val fit = MusicFitter.INSTANCE.fit(
            musicMs, montageMs,
            recipe.music.fadeOut.resolve(specs.last().window.durationMs),
            recipe.music.fadeIn.resolve(specs.first().window.durationMs),
        )

        val (sounds, ducks) = soundPlan(dir, specs, plan.narration, montageMs)

        // Same inputs → same name, even across retries or process death.
        val output = File(dir, "final_${hash(segments, source, sourceMs, fit, offsetMs, sounds, ducks)}.mp4")
        // When this returns early, nothing has been added to temps, so the cleanup deletes
        // nothing.
        if (output.exists()) return Result.success(workDataOf("filename" to output.name))

        // Concat. A single-shot session's "concat" is just that one already-transcoded shot.
        val video = if (segments.size == 1) {
            // This file is the segment's processed output and is not added to temps, so it is kept
            // after the run.
            File(dir, segments.single().processedName)
        } else {
            // Temp names carry the work request id, so runs with different requests never share
            // temp files.
            val list = File(dir, "$id.txt").also { temps += it }
            val concat = File(dir, "$id.concat.mp4").also { temps += it }
            withContext(Dispatchers.IO) {
                list.writeText(FfmpegCommands.concatList(segments.map { File(dir, it.processedName).path }))
            }
            ffmpegOrThrow(FfmpegCommands.concat(list.path, concat.path))
            concat
        }

        val muxed = File(dir, "$id.final.mp4").also { temps += it }
        val cmd = FfmpegCommands.muxMusic(video.path, source.path, fit, muxed.path, offsetMs, sounds, ducks)
        ffmpegOrThrow(cmd)

        withContext(Dispatchers.IO) {
            // The output name appears only after muxing has finished, so the exists check on the
            // hash name never finds a half-written video.
            if (!muxed.renameTo(output)) error("cannot rename ${muxed.name}")
        }
        return Result.success(workDataOf("filename" to output.name))
    }

    // WorkManager runs doWork on a cancellable coroutine, so this cleanup must be
    // NonCancellable or it would be cancelled before executing - leaking the temp files.
    private suspend fun removeTemps(temps: List<File>) = withContext(Dispatchers.IO + NonCancellable) {
        // Deleting a file that is already gone, such as the renamed muxed file, is simply a no-op.
        temps.forEach { it.delete() }
    }

    /**
     * Makes sure the processed file of [segment] exists: first through ShotWorker, then,
     * if it is still missing, right here.
     */
    private suspend fun ensureProcessed(dirname: String, dir: File, segment: Segment) {
        if (File(dir, segment.processedName).exists()) return
        val shotWork = ShotWorker.enqueue(applicationContext, dirname, segment)
        ShotWorker.await(applicationContext, shotWork)
        if (File(dir, segment.processedName).exists()) return
        // A hardware-encoded segment whose encoder has been switched off meanwhile failed in ShotWorker.
        if (segment.encoder == VideoEncoder.MEDIACODEC && !preferences.hwEncoder) {
            throw HwEncoderFailed("failed in ShotWorker")
        }
        ShotWorker.process(dir, segment)
    }

    /**
     * Collects the narration and the shots' original audio as sound clips, together with the
     * ranges where the music is ducked.
     */
    private fun soundPlan(
        dir: File, specs: List<ShotSpec>, narration: Narration?, montageMs: Long,
    ): Pair<List<SoundClip>, List<Duck>> {
        val sounds = mutableListOf<SoundClip>()
        val ducks = mutableListOf<Duck>()
        narration?.let {
            val file = File(dir, it.clip)
            val clipMs = if (file.exists() && FrameExtractor.hasAudio(file)) FrameExtractor.durationMs(file) ?: 0L
            else 0L
            // Narration is clipped to the montage. With a montage of 20000 ms, a start of 18000
            // and a 5000 ms clip, len is 2000. A start at the montage end gives len 0, and the
            // clip is skipped.
            val start = it.startMs.coerceIn(0, montageMs)
            val len = minOf(clipMs, montageMs - start)
            if (len > 0) {
                sounds += SoundClip(file.path, seekMs = 0, durationMs = len, offsetMs = start,
                    volume = it.volume, fadeInMs = 60, fadeOutMs = 60)
                // A duck level of 1 leaves the music unchanged, so no duck is added for it.
                if (it.duckMusic < 1f) ducks += Duck(start, start + len, it.duckMusic)
            }
        }
        var at = 0L
        specs.forEachIndexed { i, spec ->
            val sound = spec.sound
            // The shot's audio runs on into the next shot's skipped lead-in. A 3000 ms window
            // followed by a 500 ms skip gives 3500 ms, with a fade-out of at least 500 ms.
            val tailMs = specs.getOrNull(i + 1)?.skipMs ?: 0L
            val windowMs = spec.window.durationMs
            // Only raws that really carry an audio stream are mixed in.
            val recorded = File(dir, spec.rawName)
            if (sound.hasOriginal && FrameExtractor.hasAudio(recorded)) {
                sounds += SoundClip(
                    recorded.path, seekMs = spec.window.startMs, durationMs = windowMs + tailMs,
                    offsetMs = at, volume = sound.original,
                    fadeInMs = maxOf(spec.skipMs, maxOf(spec.fadeInMs, 20L)), fadeOutMs = maxOf(tailMs, 20L),
                )
            }
            if (sound.ducked) ducks += Duck(at, at + windowMs, sound.music)
            // Montage positions assume each window directly follows the previous one.
            at += windowMs
        }
        return sounds to ducks
    }

    /** Fingerprint of everything that can change the final audio. */
    private fun hash(
        segments: List<Segment>, music: File, musicMs: Long,
        fit: MusicFit, offsetMs: Long,
        sounds: List<SoundClip>, ducks: List<Duck>,
    ): String {
        val md = MessageDigest.getInstance("MD5")
        return (segments.map { it.processedName } + listOf(music.name, music.length(), musicMs, fit, offsetMs, sounds, ducks))
            .joinToString("|")
            .let { md.digest(it.toByteArray()) }
            .joinToString("") { "%02x".format(it) }
    }

    companion object {
        fun launch(context: Context, dirname: String): Flow<WorkInfo> {
            val request = OneTimeWorkRequestBuilder<VideoWorker>()
                .setInputData(workDataOf("dirname" to dirname))
                .build()
            val workManager = WorkManager.getInstance(context)
            // REPLACE cancels any running montage, so only one montage is built at a time.
            workManager.enqueueUniqueWork("video", ExistingWorkPolicy.REPLACE, request)
            return workManager.getWorkInfoByIdFlow(request.id)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("video")
        }
    }
}
