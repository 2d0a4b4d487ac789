package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.RecipeParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The render of ShotWorker and VideoWorker on clips made by ffmpeg, run through the ffmpeg-kit stand-in. */
class RenderTest {
    @get:Rule val tmp = TemporaryFolder()


    @Test
    fun segmentsConcatAndMusicMixGiveTheMontage() {
        val dir = tmp.newFolder()
        // Shot 1 fades in from black, shot 2 dissolves in and keeps its own sound, shot 3 continues
        // its pan as a match cut. The takes of shots 1 and 3 are too short: their last frame holds.
        val recipe = RecipeParser.parse(
            """{"id":"render","name":"Render","aspect":"1:1","visualStyle":"mono",
               "music":{"default":"m's.m4a","bpm":120,"startMs":500,"fadeOutMs":300,"fadeIn":"first-shot"},
               "shots":[{"order":1,"durationMs":1000,"type":"static","transition":"fade-black","transitionMs":300},
                 {"order":2,"durationMs":1000,"type":"pan-left","transition":"dissolve","transitionMs":400,"sound":{"original":0.8,"music":0.5}},
                 {"order":3,"durationMs":1000,"type":"pan-left"}]}""", Lang.EN,
        )
        val takes = listOf(1_050L, 2_500L, 600L)
        val plan = MontagePlan(recipe.id, takes.mapIndexed { i, ms ->
            RecordedShot(i + 1, ms, Media.clip(File(dir, "${i + 1}.mp4"), ms).length(), headMs = 200)
        })

        val specs = MontagePlanner.specs(recipe, plan, VideoEncoder.X264)
        val segments = MontagePlanner.segments(specs)
        assertEquals(listOf(listOf(1), listOf(1, 2), listOf(2), listOf(3)), segments.map { it.orders })
        assertEquals(listOf(300L, 0L, 0L), specs.map { it.fadeInMs })
        assertEquals(400L, specs[1].skipMs)
        assertEquals(listOf(ShotWindow(0, 1_000, 350), ShotWindow(200, 1_000), ShotWindow(0, 1_000, 400)), specs.map { it.window })
        for (segment in segments) {
            val inputs = segment.rawNames.map { File(dir, it).path }
            val output = File(dir, segment.processedName)
            Media.ffmpeg(when (segment) {
                is ShotSpec -> FfmpegCommands.encodeShot(inputs[0], output.path, segment)
                is TransitionSpec -> FfmpegCommands.encodeTransition(inputs[0], inputs[1], output.path, segment)
            })
            assertEquals(segment.processedName, FfmpegCommands.frames(segment), Media.frames(output))
        }
        // A new take for shot 2 makes its own segment and the transition into it stale.
        val stale = SeriesEdits.replace(plan, recipe, specs[1].cut, 2, "2b", 2_500, 1, cap = 2)!!.stale
        assertEquals(segments.filter { 2 in it.orders }.map { it.processedName }.toSet(), Segment.staleFiles(dir, stale).map { it.name }.toSet())

        val montageMs = MontagePlanner.montageDurationMs(specs)
        val list = File(dir, "list.txt").apply { writeText(FfmpegCommands.concatList(segments.map { File(dir, it.processedName).path })) }
        val video = File(dir, "concat.mp4")
        Media.ffmpeg(FfmpegCommands.concat(list.path, video.path))
        assertEquals(FfmpegCommands.frames(montageMs, 30), Media.frames(video))

        // A 2 s track from 0.5 s in loops once under the 3 s montage; shot 2's sound plays over the ducked music.
        // Its file name holds a single quote.
        val music = File(dir, "m's.m4a").also { Media.ffmpeg("-y -f lavfi -i sine=frequency=220:duration=2 -c:a aac \"${it.path}\"") }
        val offsetMs = recipe.music.startMs
        val fit = MusicFitter.INSTANCE.fit(Media.durationMs(music) - offsetMs, montageMs,
            recipe.music.fadeOut.resolve(specs.last().window.durationMs), recipe.music.fadeIn.resolve(specs.first().window.durationMs))
        assertEquals(MusicFit(FitMode.LOOP, 1, 3_000, 2_700, 300, 1_000), fit)
        val shot2 = specs[1]
        val sounds = listOf(SoundClip(File(dir, shot2.rawName).path, shot2.window.startMs, shot2.window.durationMs,
            offsetMs = 1_000, volume = shot2.sound.original, fadeInMs = shot2.skipMs, fadeOutMs = 20))
        val ducks = listOf(Duck(1_000, 2_000, shot2.sound.music))
        for ((name, mix) in listOf("plain" to emptyList<SoundClip>(), "mixed" to sounds)) {
            val output = File(dir, "$name.mp4")
            Media.ffmpeg(FfmpegCommands.muxMusic(video.path, music.path, fit, output.path, offsetMs, mix, if (mix.isEmpty()) emptyList() else ducks))
            assertEquals(name, "video,3.000000\naudio,3.000000", Media.probe(output, "-show_entries stream=codec_type,duration"))
        }
    }
}
