package com.norbero.videshorts.screen.preview

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norbero.videshorts.R
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.service.Media
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A session folder with clips made by ffmpeg, and the preview of it driven until its render ends. */
internal object PreviewTestSession {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Where the app keeps its sessions (inject/AppModule: the external files dir in debug builds). */
    val root: File get() = File(app.getExternalFilesDir(null) ?: app.filesDir, "sessions")
    val store: MontagePlanStore get() = MontagePlanStore(root)

    /** A small video of [seconds] with a tone on its sound track. */
    fun clip(file: File, seconds: Double, hue: Int = 0): File {
        file.parentFile?.mkdirs()
        Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=180x320:rate=30,hue=h=$hue",
            "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
            "-t", "$seconds", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.path)
        return file
    }

    fun audio(file: File, seconds: Double): File {
        file.parentFile?.mkdirs()
        Media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:sample_rate=44100", "-t", "$seconds", "-c:a", "aac", file.path)
        return file
    }

    /** A session of [shots] takes of 3 s for [recipeId]; [missing] leaves that take's file out. */
    fun session(recipeId: String = "basic", shots: Int = 2, missing: Int? = null, dirname: String = "1700000001"): String {
        val dir = File(root, dirname)
        val recorded = (1..shots).map { order ->
            val raw = File(dir, "$order.mp4")
            if (order != missing) clip(raw, 3.0, hue = order * 90)
            RecordedShot(order, recordedMs = 3000, rawSize = raw.length())
        }
        store.save(dirname, MontagePlan(recipeId, recorded))
        return dirname
    }

    /** A custom recipe "match": two pans to the left, so their seam is a match cut. */
    fun matchRecipe() {
        val dir = File(app.filesDir, "recipes/match").apply { mkdirs() }
        app.assets.open("recipes/basic/music.m4a").use { input -> File(dir, "music.m4a").outputStream().use { input.copyTo(it) } }
        File(dir, "recipe.json").writeText("""
            {"id": "match", "name": {"en": "Match"}, "aspect": "9:16",
             "music": {"default": "music.m4a", "bpm": 120, "beatsPerBar": 4},
             "shots": [
               {"order": 1, "hint": {"en": "Pan"}, "durationMs": 2000, "type": "pan-left"},
               {"order": 2, "hint": {"en": "Pan on"}, "durationMs": 2000, "type": "pan-left"}]}
        """.trimIndent())
    }

    fun open(dirname: String): PreviewActivity =
        Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("dirname", dirname)).setup().get()

    /** Runs the main looper until [done] holds, while the render's workers and ffmpeg run. */
    fun idleUntil(what: String, timeoutMs: Long = 180_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    fun PreviewActivity.awaitReady(): File {
        idleUntil("the render") { viewModel.state.value !is PreviewState.Loading }
        val state = viewModel.state.value
        if (state !is PreviewState.Ready) fail("render ended in $state")
        return (state as PreviewState.Ready).file
    }

    /** After an edit: the render starts again and ends with a video. */
    fun PreviewActivity.awaitRenderAgain(): File {
        idleUntil("a new render") { viewModel.state.value is PreviewState.Loading }
        return awaitReady()
    }

    fun PreviewActivity.fragment(type: Class<out Fragment>): Fragment =
        supportFragmentManager.fragments.first { type.isInstance(it) }

    fun PreviewActivity.loadingText(): String =
        fragment(LoadingFragment::class.java).requireView().findViewById<TextView>(R.id.tv_wait)!!.text.toString()

    fun plan(dirname: String): MontagePlan = store.load(dirname)!!

    fun assertSavedOrders(dirname: String, vararg clips: String) =
        assertEquals(clips.toList(), plan(dirname).shots.map { it.rawName.removeSuffix(".mp4") })
}
