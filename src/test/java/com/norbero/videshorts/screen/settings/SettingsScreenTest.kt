/*
 * Robolectric tests drive the settings screen through SettingsScreen and the helpers beside it.
 * Each test first seeds preferences, custom recipes and project folders on disk, and only then
 * builds the screen, because the constructor resets app statics and customRecipe must run before
 * the screen loads. Tests then click preferences or call their change listeners directly, and step
 * through the dialogs that follow with awaitDialog, pick and press. Finally they check the stored
 * preferences, the plan store and the latest toast. awaitDialog returns only once a dialog with a
 * negative button is showing, so progress dialogs are passed over while background work runs.
 */
package com.norbero.videshorts.screen.settings

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.work.WorkManager
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.extension.localized
import com.norbero.videshorts.service.SessionRecutter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun choosingARecipeStartsANewSeries_asDoNewSeriesAndTheDraft() {
        // A custom recipe with two 2 s shots, so the recipe list offers "second" besides the
        // built-in "basic".
        customRecipe("second", fixedRecipe("second", "Second", 2000, 2000))
        // Written before the screen is built, so the fragment starts on basic with series "100"
        // open.
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "100" }
        val screen = SettingsScreen()
        val prefs = screen.fragment.preferences
        val recipe = screen.pref<ListPreference>("recipe_id")
        assertTrue("second" in recipe.entryValues)

        // The listener stores the value itself, after the new series.
        assertFalse(recipe.callChangeListener("second"))
        // The listener returned false, which tells ListPreference not to persist the value, yet
        // the value reads "second".
        assertEquals("second", recipe.value)
        assertEquals("second", prefs.recipeId)
        // An empty sessionDirname is how the preferences record that no series is open.
        assertEquals("", prefs.sessionDirname)
        // The same recipe again keeps the series.
        prefs.sessionDirname = "200"
        // Choosing the current recipe again returns true, so ListPreference stores the unchanged
        // value and series "200" survives.
        assertTrue(recipe.callChangeListener("second"))
        assertEquals("200", prefs.sessionDirname)

        // new_session clears the series, and its summary switches to the no-series text.
        screen.click("new_session")
        assertEquals("", prefs.sessionDirname)
        assertEquals(app.getString(R.string.settings_no_series), screen.pref<Preference>("new_session").summary)

        // No draft recipe: its message.
        screen.click("draft_session")
        // click already idled the main looper, so a toast posted there is read at once without
        // waiting for other threads.
        assertEquals(app.getString(R.string.draft_missing), toast())
    }

    @Test
    fun theDraftRecipeStartsAFreshSeriesEvenWhenSelected() {
        // With draft = true the recipe has a beat template instead of fixed shots and is marked as
        // the draft.
        customRecipe("draft-x", templateRecipe("draft-x", "Draft", draft = true))
        Preferences(app).apply { recipeId = "draft-x"; sessionDirname = "100" }
        val screen = SettingsScreen()
        // The draft recipe is already selected and series "100" is open, yet the click still
        // clears the series.
        screen.click("draft_session")
        assertEquals(app.getString(R.string.draft_started), toast())
        assertEquals("draft-x", screen.fragment.preferences.recipeId)
        assertEquals("", screen.fragment.preferences.sessionDirname)
    }

    @Test
    fun projectsAreListedOpenedAndDeleted() {
        customRecipe("second", fixedRecipe("second", "Second", 2000, 2000))
        // Dirnames read as increasing numbers: 1700000100 is the newer project and belongs to
        // recipe Second.
        project("1700000000", "basic", 2500, 2500)
        // The folder is kept so the test can later wait on its deletion.
        val gone = project("1700000100", "second", 2500)
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "1700000100" }
        val screen = SettingsScreen()
        val prefs = screen.fragment.preferences

        screen.click("projects")
        val list = awaitDialog()
        // Newest first; the current one is marked.
        assertEquals(2, list.items().size)
        // Row 0 is 1700000100, both the newest and the current session, so it carries "(current)".
        assertTrue(list.items()[0], list.items()[0].contains("Second") && list.items()[0].contains("(current)"))
        // Row 1 is the older basic project; its action dialog lists Open, Recut and Delete at
        // indexes 0 to 2, as the picks below use.
        list.pick(1)
        awaitDialog().pick(0) // Open
        // Opening switches both the session and the recipe to those of the project.
        assertEquals("1700000000", prefs.sessionDirname)
        assertEquals("basic", prefs.recipeId)

        screen.click("projects")
        // 1700000100 is still the newest, so row 0 is the project to delete, and it is no longer
        // current.
        awaitDialog().pick(0)
        awaitDialog().pick(2) // Delete
        awaitDialog().press(BUTTON_POSITIVE)
        // Deletion completes off the main thread, so the loop waits on the folder itself.
        idleUntil { !gone.exists() }
        // Deleting a project that is not current leaves the current session and its folder in
        // place.
        assertEquals("1700000000", prefs.sessionDirname)
        assertTrue(planStore().sessionDir("1700000000").exists())
    }

    @Test
    fun withoutProjectsTheListSaysSo() {
        // With no session folders no list opens; the click shows a toast straight away.
        SettingsScreen().click("projects")
        assertEquals(app.getString(R.string.settings_no_projects), toast())
    }

    @Test
    fun aProjectIsRecutOntoAnotherRecipeIntoANewSession() {
        customRecipe("second", fixedRecipe("second", "Second", 2000, 2000))
        // Three takes of 2.5, 2.5 and 4 s against a target recipe of two 2 s shots.
        val source = project("1700000000", "basic", 2500, 2500, 4000)
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "1700000000" }
        val screen = SettingsScreen()
        val prefs = screen.fragment.preferences

        screen.click("projects")
        awaitDialog().pick(0)
        awaitDialog().pick(1) // Recut
        // pick only marks a row in the target list; BUTTON_POSITIVE confirms it and starts the
        // recut.
        val targets = awaitDialog()
        // The target row is found by its name prefix rather than by a fixed index.
        val second = targets.items().indexOfFirst { it.startsWith("Second") }
        targets.pick(second)
        targets.press(BUTTON_POSITIVE)
        // The recut runs off the main thread, and its end is signalled by the toast.
        val done = awaitToast()
        assertTrue(done, done.startsWith("Recut to Second"))

        // The recut opens a new session and selects it, so sessionDirname now names the new
        // folder.
        val dirname = prefs.sessionDirname
        assertNotEquals("1700000000", dirname)
        val plan = planStore().load(dirname)!!
        assertEquals("second", plan.recipeId)
        // Two rows: the third take is dropped; the raws keep their names.
        assertEquals(listOf("1.mp4", "2.mp4"), plan.shots.map { it.rawName })
        // Only file lengths are compared, which shows each raw was carried over whole.
        plan.shots.forEach { assertEquals(File(source, it.rawName).length(), File(planStore().sessionDir(dirname), it.rawName).length()) }
        assertEquals("second", screen.pref<ListPreference>("recipe_id").value)
        // The source plan is left alone and still holds three shots.
        assertEquals(3, planStore().load("1700000000")!!.shots.size)
    }

    @Test
    fun aRecutWhereNothingFitsMakesNoProject() {
        // Neither 2.5 s take reaches an 8 s shot, so the recut has nothing to place.
        customRecipe("long", fixedRecipe("long", "Long", 8000, 8000))
        project("1700000000", "basic", 2500, 2500)
        Preferences(app).apply { recipeId = "basic"; sessionDirname = "1700000000" }
        val screen = SettingsScreen()
        screen.click("projects")
        awaitDialog().pick(0)
        awaitDialog().pick(1)
        val targets = awaitDialog()
        targets.pick(targets.items().indexOfFirst { it.startsWith("Long") })
        targets.press(BUTTON_POSITIVE)
        // The toast begins with the failure message; a cause may follow it.
        assertTrue(awaitToast().startsWith(app.getString(R.string.settings_recut_failed)))
        // No partial session is left behind, and the current one stays selected.
        assertEquals(listOf("1700000000"), planStore().sessions().map { it.dirname })
        assertEquals("1700000000", screen.fragment.preferences.sessionDirname)
    }

    @Test
    fun theStoryboardOfTheCurrentRecipeShows() {
        customRecipe("second", fixedRecipe("second", "Second", 2000, 3000))
        Preferences(app).recipeId = "second"
        val screen = SettingsScreen()
        screen.click("storyboard")
        val board = awaitDialog()
        // One row per shot of the current recipe, so two rows.
        assertEquals(2, board.listView.adapter.count)
        // getView builds row 1 straight from the adapter; its text2 holds the hint that
        // fixedRecipe wrote.
        val row = board.listView.adapter.getView(1, null, board.listView)
        assertTrue(row.findViewById<TextView>(android.R.id.text2)!!.text.contains("Shot 2 of Second"))
    }

    @Test
    fun aCustomRecipeIsDeletedWithItsProjects() {
        customRecipe("second", fixedRecipe("second", "Second", 2000, 2000))
        // One project uses the custom recipe; the current session 1700000100 uses basic.
        val own = project("1700000000", "second", 2500)
        val other = project("1700000100", "basic", 2500)
        Preferences(app).apply { recipeId = "second"; sessionDirname = "1700000100" }
        val screen = SettingsScreen()
        val delete = screen.pref<Preference>("delete_recipe")
        // The delete preference is visible only while a custom recipe is selected.
        assertTrue(delete.isVisible)

        screen.click("delete_recipe")
        awaitDialog().press(BUTTON_POSITIVE)
        // The recipe's projects are deleted off the main thread, so the loop waits for its folder
        // to go.
        idleUntil { !own.exists() }
        val prefs = screen.fragment.preferences
        assertNull(screen.fragment.recipes.byId("second"))
        assertEquals("basic", prefs.recipeId)
        // The series is cleared even though the current session belonged to basic, the recipe the
        // screen falls back to.
        assertEquals("", prefs.sessionDirname)
        assertTrue(other.exists())
        // The built-in recipe cannot be deleted.
        assertFalse(delete.isVisible)
    }

    @Test
    fun theLanguageChoiceSetsTheAppLocales() {
        val screen = SettingsScreen()
        val language = screen.pref<ListPreference>("language")
        // The value is empty before any language is chosen.
        assertEquals("", language.value)
        try {
            // The listener returns true, so the preference stores "es", and it also sets
            // AppCompat's application locales.
            assertTrue(language.callChangeListener("es"))
            assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // localized() returns resources in the chosen locale, so this string comes back in
            // Spanish.
            assertEquals("Proyectos", app.localized().getString(R.string.settings_projects))
        } finally {
            // Application locales are held by AppCompatDelegate for the whole process, so they are
            // reset even when an assert fails.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }
    }

    @Test
    fun theHardwareEncoderSwitchShowsAndClearsItsFailure() {
        // A recorded failure with the switch off is the state the render worker leaves after
        // falling back from the hardware encoder.
        Preferences(app).apply { hwEncoder = false; hwEncoderFailure = "encoder stalled" }
        val screen = SettingsScreen()
        val hw = screen.pref<SwitchPreferenceCompat>("hw_encoder")
        // While a failure is recorded, the summary is the failure string with the message filled
        // in.
        assertEquals(app.getString(R.string.settings_hw_encoder_failed, "encoder stalled"), hw.summary)
        // Turning the switch back on clears the failure and restores the plain summary.
        assertTrue(hw.callChangeListener(true))
        assertEquals("", screen.fragment.preferences.hwEncoderFailure)
        assertEquals(app.getString(R.string.settings_hw_encoder_summary), hw.summary)
    }

    @Test
    fun theEncoderBenchStartsAndTheScreenCloses() {
        val screen = SettingsScreen()
        assertTrue(screen.pref<Preference>("encoder_bench").isVisible)
        screen.click("encoder_bench")
        assertEquals(app.getString(R.string.bench_started), toast())
        // After starting the bench, the screen finishes itself.
        assertTrue(screen.activity.isFinishing)
        val work = WorkManager.getInstance(app)
        // The bench is enqueued exactly once, as unique work named "bench".
        assertEquals(1, work.getWorkInfosForUniqueWork("bench").get().size)
        // The bench is cancelled and the cancel awaited, so it does not run on after the test.
        work.cancelUniqueWork("bench").result.get()
    }

    @Test
    fun valuesSetHereReachTheCodeThatReadsThem() {
        customRecipe("beats", templateRecipe("beats", "Beats"))
        project("1700000000", "basic", 7000)
        val screen = SettingsScreen()
        // Setting a value through each Preference persists it, and Preferences then reads it back
        // under its own property names.
        screen.pref<SeekBarPreference>("onion_alpha").value = 80
        screen.pref<SwitchPreferenceCompat>("slow_motion").isChecked = true
        screen.pref<SwitchPreferenceCompat>("guide_grid").isChecked = true
        screen.pref<SwitchPreferenceCompat>("guide_level").isChecked = true
        // The slot limit is stored as a string, as ListPreference values are.
        screen.pref<ListPreference>("max_slots").value = "1"
        val prefs = Preferences(app)
        assertEquals(80, prefs.onionAlpha)
        assertTrue(prefs.slowMotion && prefs.showGrid && prefs.showLevel)

        // A 7 s take over 2 s slots: one slot with "1" clip per recording.
        val recutter: SessionRecutter = screen.fragment.recutter
        val beats = screen.fragment.recipes.byId("beats")!!
        // runBlocking runs the suspend recut on the test thread; with max_slots "1" the single
        // shot gets one slot.
        val one = runBlocking { recutter.recut("1700000000", beats) }
        assertEquals(1, planStore().load(one.dirname)!!.shots.single().slots)
        screen.pref<ListPreference>("max_slots").value = "4"
        val three = runBlocking { recutter.recut("1700000000", beats) }
        // Four beats at 120 BPM make 2 s slots; a 7 s take holds three whole slots (7 / 2 = 3.5),
        // which is under the cap of 4.
        assertEquals(3, planStore().load(three.dirname)!!.shots.single().slots)
    }
}
