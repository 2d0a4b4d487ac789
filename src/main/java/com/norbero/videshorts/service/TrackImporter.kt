package com.norbero.videshorts.service

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.copyTo
import com.norbero.videshorts.extension.displayName
import com.norbero.videshorts.extension.lang
import com.norbero.videshorts.extension.localized
import com.norbero.videshorts.montage.BeatAnalyzer
import com.norbero.videshorts.montage.Draft
import com.norbero.videshorts.montage.Dramaturgy
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.Genre
import com.norbero.videshorts.montage.RecipeGenerator
import com.norbero.videshorts.montage.RecipeWriter
import com.norbero.videshorts.montage.SectionAnalyzer
import com.norbero.videshorts.montage.Waveform
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Turns a picked audio (or video — we take its soundtrack) into a ready recipe:
 * copy the audio into the custom-recipe folder, decode + beat-detect it, and write
 * a structured (genre × dramaturgy dice roll) or a flat (template) recipe.
 */
class TrackImporter @Inject constructor(@ApplicationContext private val context: Context, private val recipes: RecipeRepository) {

    data class Result(
        val recipe: Recipe,
        val grid: BeatAnalyzer.Grid,
        val trackSeconds: Int,
        val draft: Draft?,
        /** What [rebuild] needs to regenerate the draft from scratch. */
        val track: RecipeWriter.Track,
        val trackMs: Long,
        val baseGrid: BeatAnalyzer.Grid,
        val baseStructure: SectionAnalyzer.Structure,
        /** "Halve the tempo" toggle state. */
        private val halfTempo: Boolean = false,
    )

    /**
     * @param genre null picks a default from the detected grid and structure.
     */
    suspend fun `import`(
        uri: Uri,
        beatsPerShot: Int? = null,
        genre: Genre? = null,
        progress: suspend (String) -> Unit = {},
    ): Result =
        withContext(Dispatchers.IO) {
            val name = displayName(uri)

            // What is it — audio, or video with a soundtrack. Anything we cannot
            // decode should fail here, not inside a render.
            val probe = probe(uri)

            // For example, "Song.MP3" keeps "mp3"; a name with no dot or an unlisted extension is
            // stored as "music.audio".
            val ext =
                name.substringAfterLast('.', "")
                    .lowercase()
                    .takeIf { it in AUDIO_EXTENSIONS } ?: "audio"
            // This id names both the folder and the recipe; rebuild and switchToTemplate find the
            // folder again through track.id.
            val id = "custom-${System.currentTimeMillis()}"
            val dir = File(recipes.customRoot, id).apply { mkdirs() }
            // An extracted soundtrack is always stored as m4a, whatever the picked file's
            // extension.
            val music = File(dir, if (probe.hasVideo) "music.m4a" else "music.$ext")

            try {
                if (probe.hasVideo) {
                    progress(context.localized().getString(R.string.service_import_extracting))
                    extractAudio(uri, probe.audioMime, music)
                } else {
                    progress(context.localized().getString(R.string.service_import_copying))
                    uri.copyTo(context.contentResolver, music)
                }

                progress(context.localized().getString(R.string.service_import_decoding))
                val pcm = AudioDecoder.decodeMono(music, 22_050, 300)

                progress(context.localized().getString(R.string.service_import_beat))
                val grid = BeatAnalyzer.analyze(pcm.samples, pcm.sampleRate)
                progress(context.localized().getString(R.string.service_import_sections))
                val structure = SectionAnalyzer.analyze(pcm.samples, pcm.sampleRate, grid)

                // Store the waveform along with the track itself.
                Waveform.fromPcm(pcm.samples, pcm.sampleRate).save(File(dir, "waveform.bin"))

                Timber.d("track %s: %s\n%s", name, grid, structure.describe())

                // For example, "My Song.mp3" becomes "My Song", capped at 40 characters; a blank
                // result uses the localized default name.
                val title =
                    name.substringBeforeLast('.')
                        .trim()
                        .take(40)
                        .ifBlank { context.localized().getString(R.string.service_import_default_name) }

                val track = RecipeWriter.Track(id, title, music.name, grid, structure, "import: $name")
                progress(context.localized().getString(R.string.service_import_building))

                // Multiply before dividing, in Long, to keep millisecond precision: 3_969_000
                // samples at 22_050 Hz give 180_000 ms.
                val trackMs = pcm.samples.size * 1000L / pcm.sampleRate
                // Default the genre from the detected grid and structure.
                val effectiveGenre = genre ?: Genre.defaultFor(grid, structure)
                // With a fixed beats-per-shot the flat template is written instead of a generated draft.
                val draft =
                    if (beatsPerShot == null) {
                        RecipeGenerator.generate(
                            grid,
                            structure,
                            trackMs,
                            seed = name.hashCode(),
                            genre = effectiveGenre,
                            lang = context.lang(),
                        )?.also { Timber.d("draft: %s", it.devNotes.ifEmpty { it.notes }.joinToString("; ")) }
                    } else {
                        null
                    }

                // When a draft exists it is written and beatsPerShot is ignored; the template
                // falls back to one shot per bar.
                write(dir, track, draft, beatsPerShot ?: grid.beatsPerBar)

                // byId only finds the recipe after write has reloaded the repository; null means
                // it was rejected, and the catch below then deletes the folder.
                val recipe =
                    recipes.byId(id)
                        ?: error("imported recipe failed validation")
                // The detected grid fills both grid and baseGrid; rebuild replaces only grid and
                // always works from baseGrid. trackSeconds truncates, so 180.9 s becomes 180.
                Result(
                    recipe, grid, pcm.samples.size / pcm.sampleRate, draft,
                    track, trackMs, grid, structure,
                )
            } catch (e: Throwable) {
                // Remove the half-built folder.
                dir.deleteRecursively()
                throw e
            }
        }

    /**
     * Regenerates the draft with another seed, another genre or another dramaturgy
     * profile / or with the tempo halved.
     */
    suspend fun rebuild(
        result: Result,
        genre: Genre?,
        dramaturgy: Dramaturgy?,
        seed: Int,
        halfTempo: Boolean,
    ): Result =
        withContext(Dispatchers.IO) {
            // Always start from the base grid and structure, never result.grid, so halving is not
            // applied on top of an earlier halving and turning it off restores the detected tempo.
            val tempo = RecipeGenerator.tempo(result.baseGrid, result.baseStructure, halfTempo)
            val grid = tempo.grid
            // Only grid and structure change, and the id stays the same, so the same folder's
            // recipe.json is overwritten.
            val track = result.track.copy(grid = grid, structure = tempo.structure)
            val draft =
                tempo.draft(
                    result.trackMs,
                    seed = seed,
                    genre = genre ?: Genre.defaultFor(grid, tempo.structure),
                    dramaturgy = dramaturgy ?: genre?.dramaturgy ?: Genre.defaultFor(grid, tempo.structure).dramaturgy,
                    lang = context.lang(),
                )
            val dir = File(recipes.customRoot, track.id)
            write(dir, track, draft, grid.beatsPerBar)
            val recipe = recipes.byId(track.id) ?: error("recipe failed validation")
            result.copy(recipe = recipe, grid = grid, draft = draft, track = track, halfTempo = halfTempo)
        }

    /** Writes the flat recipe on top of an already-copied track (the "no dice" styles). */
    fun switchToTemplate(result: Result): Recipe {
        val dir = File(recipes.customRoot, result.track.id)
        // Uses result.grid, so after a halved-tempo rebuild the template follows the halved bar
        // length.
        write(dir, result.track, draft = null, beatsPerShot = result.grid.beatsPerBar)
        return recipes.byId(result.track.id) ?: error("recipe failed validation")
    }

    private fun write(
        dir: File,
        track: RecipeWriter.Track,
        draft: Draft?,
        beatsPerShot: Int,
    ) {
        val json =
            when {
                draft != null ->
                    RecipeWriter.structured(
                        track,
                        draft,
                    )

                else ->
                    RecipeWriter.template(track, beatsPerShot)
            }
        // This overwrites any earlier recipe in the folder; reload must follow so byId returns the
        // new version.
        File(dir, "recipe.json").writeText(json)
        recipes.reload()
    }

    private fun displayName(uri: Uri): String = uri.displayName(context.contentResolver) ?: "track"

    private class Source(val hasVideo: Boolean, val audioMime: String)

    private fun probe(uri: Uri): Source {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            val mimes = (0 until extractor.trackCount).mapNotNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)
            }
            // The first audio track's mime is used; with none, the localized error is the message
            // the caller sees.
            val audio = mimes.firstOrNull { it.startsWith("audio/") }
                ?: error(context.localized().getString(R.string.service_import_no_audio))
            return Source(mimes.any { it.startsWith("video/") }, audio)
        } finally {
            // Released in finally so the extractor is freed even when the error above is thrown.
            extractor.release()
        }
    }

    private suspend fun extractAudio(uri: Uri, audioMime: String, out: File) {
        // ffmpeg takes a path, not a content:// URI; the SAF parameter carries the descriptor.
        val input = if (uri.scheme == "file") uri.path!! else FFmpegKitConfig.getSafParameterForRead(context, uri)
        ffmpegOrThrow(FfmpegCommands.extractAudio(input, out.path, aac = audioMime == MediaFormat.MIMETYPE_AUDIO_AAC))
    }

    companion object {
        /** What the file picker should accept — audio itself, or a video to take the soundtrack from. */
        val PICK_MIME_TYPES = arrayOf("audio/*", "video/*")

        // Extensions kept for the copied file; anything else is stored as "music.audio".
        private val AUDIO_EXTENSIONS =
            setOf(
                "mp3", "m4a", "aac", "wav", "flac", "ogg", "opus", "mp4", "oga",
            )
    }
}
