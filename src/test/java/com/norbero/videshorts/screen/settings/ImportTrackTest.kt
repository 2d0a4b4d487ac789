/*
 * Drives the settings screen's music-track import under Robolectric, entering through the document
 * picker, a share from another app, or a recut requested by the preview. Each test copies a test
 * track into internal storage and exposes it as a content Uri. It then delivers that Uri to the
 * screen and presses a button on the ready dialog. Finally it checks the stored recipe, the
 * preferences, and the intents or results the activities leave behind. pickTrack works only after
 * the screen has started its picker, because it reads the next intent started for a result.
 */
package com.norbero.videshorts.screen.settings

import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.norbero.videshorts.R
import com.norbero.videshorts.resetAppStatics
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.Genre
import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.screen.main.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Importing a music track: from the picker, from another app's share, and for a preview's recut. */
@RunWith(RobolectricTestRunner::class)
class ImportTrackTest {

    /** The click track as another app hands it over: a content Uri named "My Song.m4a". */
    private fun trackUri(): Uri {
        resetAppStatics()
        // The copy sits under updates/ in internal storage, and the FileProvider Uri keeps the
        // name My Song.m4a as its last segment, which the first test expects back as the recipe
        // name "My Song".
        val file = File(app.filesDir, "updates/My Song.m4a").apply { parentFile!!.mkdirs() }
        // overwrite = true lets a second call in the same process replace the earlier copy instead
        // of throwing.
        clickTrack().copyTo(file, overwrite = true)
        return FileProvider.getUriForFile(app, "com.norbero.videshorts.file_provider", file)
    }

    /** Picks [uri] in the document picker the screen opened, then waits for the recipe-ready dialog. */
    private fun pickTrack(screen: SettingsScreen, uri: Uri): AlertDialog {
        // Throws if the screen started no activity for a result, so it must run after the click or
        // intent that opens the picker.
        val pick = screen.shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        // Clearing the started activities keeps the picker out of later nextStartedActivity
        // checks, such as the one for MainActivity.
        screen.shadow.clearNextStartedActivities()
        screen.shadow.receiveResult(pick, RESULT_OK, Intent().setData(uri))
        return awaitDialog()
    }

    /**
     * single fails on zero or on several custom- recipes, so every test expects exactly one
     * import.
     */
    private fun imported(screen: SettingsScreen) = screen.fragment.recipes.recipes.single { it.id.startsWith("custom-") }

    @Test
    fun anImportedTrackIsShownReadyAndSelectMakesItTheRecipe() {
        val screen = SettingsScreen()
        screen.click("import_track")
        val ready = pickTrack(screen, trackUri())
        assertEquals(app.getString(R.string.settings_ready_title), ready.title())
        // The analysis dialog stays in the shown-dialogs list next to the ready dialog, and
        // comparing identity picks it out.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().first { it !== ready }
        assertEquals(app.getString(R.string.settings_analyze_title), progress.title())
        assertTrue(app.getString(R.string.service_import_building) in progress.texts())
        assertTrue(ready.texts().any { it.contains("BPM") })

        ready.press(BUTTON_POSITIVE)
        val prefs = screen.fragment.preferences
        val recipe = imported(screen)
        assertEquals("My Song", recipe.name)
        assertEquals(recipe.id, prefs.recipeId)
        assertEquals(recipe.id, screen.pref<androidx.preference.ListPreference>("recipe_id").value)
        // Only checks that selecting records some genre, not which one.
        assertNotEquals("", prefs.lastGenre)
    }

    @Test
    fun theKnobsRebuildTheDraftAndTemplateSwitchesToTheBeatRecipe() {
        val screen = SettingsScreen()
        screen.click("import_track")
        val ready = pickTrack(screen, trackUri())
        val json = File(screen.fragment.recipes.customRoot, "${imported(screen).id}/recipe.json")
        // A rebuild rewrites the file while the test reads it: a read mid-write finds nothing.
        fun generator() = Regex("\"_generator\":\\s*\"([^\"]*)\"").find(json.readText())?.groupValues?.get(1).orEmpty()

        val rolled = generator()
        ready.findViewById<MaterialButton>(R.id.btn_dice)!!.performClick()
        // Waits for a new generator value after the dice click; the non-empty check skips reads
        // that land mid-write.
        idleUntil { generator().let { it.isNotEmpty() && it != rolled } }

        val genre = ready.findViewById<Spinner>(R.id.sp_genre)!!
        // Treats spinner positions as Genre ordinals, so it picks the first genre not currently
        // selected.
        val other = Genre.entries.first { it.ordinal != genre.selectedItemPosition }
        genre.setSelection(other.ordinal)
        // The rebuilt recipe records both the new genre and its story-arc label, in English.
        idleUntil { generator().contains("genre: ${other.label(Lang.EN)}; story arc: ${other.dramaturgy.label(Lang.EN)}") }

        val notes = ready.findViewById<TextView>(R.id.tv_notes)!!
        fun bpm() = Regex("([0-9.]+) BPM").find(notes.text)!!.groupValues[1].toDouble()
        val full = bpm()
        ready.findViewById<MaterialCheckBox>(R.id.cb_half)!!.isChecked = true
        // Half time should roughly halve the tempo: from 120 BPM the wait ends below 72, which 60
        // meets while leaving some margin.
        idleUntil { bpm() < full * 0.6 }

        ready.press(BUTTON_NEUTRAL) // Template
        val recipe = imported(screen)
        // The Template button turns the imported recipe into an open-ended one.
        assertTrue(recipe.openEnded)
        assertEquals(recipe.id, screen.fragment.preferences.recipeId)
    }

    @Test
    fun aTrackSharedFromAnotherAppLeadsToTheSameImport() {
        val uri = trackUri()
        val send = Intent(Intent.ACTION_SEND).setType("audio/mp4").putExtra(Intent.EXTRA_STREAM, uri)
        val share = Robolectric.buildActivity(ShareTrackActivity::class.java, send).create().get()
        assertTrue(share.isFinishing)
        val forward = shadowOf(share).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, forward.component!!.className)
        assertEquals(uri, forward.getParcelableExtra("shared_track", Uri::class.java))
        // The read grant is forwarded so the settings activity can open the other app's content
        // Uri.
        assertTrue(forward.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val screen = SettingsScreen(forward)
        // The import starts from the forwarded intent with no picker step, so the ready dialog
        // appears by itself.
        awaitDialog().press(BUTTON_POSITIVE)
        assertEquals(imported(screen).id, screen.fragment.preferences.recipeId)
        val main = screen.shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun aSharedUriThatIsNotContentGivesItsMessage() {
        // Uri.fromFile gives a file: Uri, which the share screen rejects with a toast and no
        // forward.
        val view = Intent(Intent.ACTION_VIEW, Uri.fromFile(clickTrack()))
        val share = Robolectric.buildActivity(ShareTrackActivity::class.java, view).create().get()
        assertEquals(app.getString(R.string.settings_share_no_audio), toast())
        assertTrue(share.isFinishing)
        assertNull(shadowOf(share).nextStartedActivity)
    }

    @Test
    fun aRecutAskedByThePreviewReturnsTheNewProject() {
        project("1700000000", "basic", 2500, 2500)
        // The preferences point at the same session and recipe that the recut_dirname extra names.
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "1700000000" }
        val screen = SettingsScreen(Intent(app, SettingsActivity::class.java).putExtra("recut_dirname", "1700000000"))
        val ready = pickTrack(screen, trackUri())
        assertEquals(app.getString(R.string.settings_ready_title_recut, app.getString(R.string.settings_ready_title)), ready.title())
        ready.press(BUTTON_POSITIVE)
        // The activity finishes only after the recut work is done, so the test waits rather than
        // asserting at once.
        idleUntil { screen.activity.isFinishing }
        assertEquals(RESULT_OK, screen.shadow.resultCode)
        val dirname = screen.shadow.resultIntent.getStringExtra("dirname")!!
        // The directory name is read from the result, not assumed, and its plan must now use the
        // imported recipe.
        assertEquals(imported(screen).id, planStore().load(dirname)!!.recipeId)
    }

    @Test
    fun aRecutAskedByThePreviewOutlivesARotationWhileThePickerIsOpen() {
        project("1700000000", "basic", 2500, 2500)
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "1700000000" }
        val screen = SettingsScreen(Intent(app, SettingsActivity::class.java).putExtra("recut_dirname", "1700000000"))
        // The pending picker request is captured before the activity is rebuilt, so its request
        // code can be used afterwards.
        val pick = screen.shadow.nextStartedActivityForResult
        screen.recreate()
        // Delivers the result through the registry with the old request code, as the system would
        // after rotation, and the recut title below shows the recut request survived.
        screen.activity.activityResultRegistry.dispatchResult(pick.requestCode, RESULT_OK, Intent().setData(trackUri()))
        val ready = awaitDialog()
        assertEquals(app.getString(R.string.settings_ready_title_recut, app.getString(R.string.settings_ready_title)), ready.title())
        ready.press(BUTTON_POSITIVE)
        idleUntil { screen.activity.isFinishing }
        assertEquals(RESULT_OK, screen.shadow.resultCode)
    }
}
