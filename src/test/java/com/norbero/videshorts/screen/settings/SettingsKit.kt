package com.norbero.videshorts.screen.settings

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.norbero.videshorts.resetAppStatics
import com.norbero.videshorts.inject.AppModule
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.recipe.RecipeRepository
import com.norbero.videshorts.service.Media
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done], while the work on other threads goes on. */
fun idleUntil(timeoutMs: Long = 90_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The settings screen as the app starts it: SettingsActivity hosting SettingsFragment. */
class SettingsScreen(intent: Intent? = null) {
    init {
        resetAppStatics()
    }

    private val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
    val activity: SettingsActivity get() = controller.get()
    val fragment get() = activity.supportFragmentManager.fragments.single() as SettingsFragment
    val shadow get() = shadowOf(activity)

    fun <T : Preference> pref(key: String): T = fragment.findPreference<T>(key)!!

    fun click(key: String) {
        pref<Preference>(key).performClick()
        idle()
    }

    /** Makes the activity anew from its saved state, as a rotation does. */
    fun recreate() {
        controller.recreate()
    }
}

val app get() = RuntimeEnvironment.getApplication()

/** A custom recipe bundle in the custom root, with the built-in recipe's music; before the screen loads. */
fun customRecipe(id: String, json: String) {
    val recipes = RecipeRepository(app)
    val dir = File(recipes.customRoot, id).apply { mkdirs() }
    recipes.musicFile(recipes.default()).copyTo(File(dir, "music.m4a"), overwrite = true)
    File(dir, "recipe.json").writeText(json)
}

/** The store over the sessions folder the app's module gives. */
fun planStore() = MontagePlanStore(AppModule().provideFile(app))

/** A project (session folder) of [recipeId] with one real clip per take, [takesMs] long each. */
fun project(dirname: String, recipeId: String, vararg takesMs: Long): File {
    val store = planStore()
    val dir = store.sessionDir(dirname).apply { mkdirs() }
    val shots = takesMs.mapIndexed { i, ms ->
        val raw = File(dir, "${i + 1}.mp4")
        clip().copyTo(raw, overwrite = true)
        RecordedShot(i + 1, ms, raw.length())
    }
    store.save(dirname, MontagePlan(recipeId, shots))
    return dir
}

fun fixedRecipe(id: String, name: String, vararg shotsMs: Long) = """{"id":"$id","name":"$name",
    "music":{"default":"music.m4a","bpm":120},"shots":[${shotsMs.withIndex().joinToString(",") { (i, ms) ->
    """{"order":${i + 1},"hint":"Shot ${i + 1} of $name","durationMs":$ms,"type":"static"}""" }}]}"""

fun templateRecipe(id: String, name: String, draft: Boolean = false) = """{"id":"$id","name":"$name","draft":$draft,
    "music":{"default":"music.m4a","bpm":120},"template":{"beats":4,"type":"static"}}"""

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Waits for a shown dialog other than a progress dialog (which has no buttons). */
fun awaitDialog(): AlertDialog {
    idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.getButton(AlertDialog.BUTTON_NEGATIVE)?.isShown == true } == true }
    return latestDialog()
}

fun AlertDialog.items(): List<String> = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }

fun AlertDialog.pick(index: Int) {
    listView.performItemClick(null, index, index.toLong())
    idle()
}

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idle()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun awaitToast(): String {
    idleUntil { toast() != null }
    return toast()!!
}

private val media = File(System.getProperty("java.io.tmpdir"), "settings-test-media").apply { mkdirs() }

/** A one-second 30 fps test clip. */
fun clip(): File = File(media, "clip.mp4").also {
    if (!it.exists()) Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-t", "1", "-pix_fmt", "yuv420p", it.path)
}

/** 24 s of clicks at 120 BPM, the first of each bar louder, as AAC in .m4a. */
fun clickTrack(): File = File(media, "clicks.m4a").also {
    if (!it.exists()) Media.ffmpeg(
        "-f", "lavfi", "-i", "aevalsrc='if(lt(mod(t,0.5),0.04),(0.4+0.5*lt(mod(t,2),0.04))*sin(2*PI*880*t),0)':s=44100:d=24",
        "-c:a", "aac", "-b:a", "96k", it.path,
    )
}

/** The stand-in install site (stubs/site/serve.py) on a free port, with the app pointed at it. */
class Site(val root: File) {
    private val process = ProcessBuilder("python3", "stubs/site/serve.py", "--port", "0", "--out", root.path)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val origin: String = process.inputStream.bufferedReader().readLine() ?: error("site did not start")

    init {
        System.setProperty("site.origin", origin)
    }

    fun stop() {
        process.destroy()
        process.waitFor()
        System.clearProperty("site.origin")
    }
}
