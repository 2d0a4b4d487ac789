/*
 * Robolectric tests run the recipe catalog and the app updater against a local HTTP site process.
 * Site starts this process on a free port before each test and stops it afterwards, passing its
 * origin to the app through the site.origin system property. Tests click catalog or check_update,
 * follow the dialogs, and then check toasts, installed recipes, preferences and the intents the
 * activity starts. Both update paths end in assertInstallerStarted, which checks the downloaded
 * file, the absence of a partial file and the progress shown. title and texts read dialog content
 * from its views, so text inside custom layouts is found too.
 */
package com.norbero.videshorts.screen.settings

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.norbero.videshorts.R
import com.norbero.videshorts.recipe.RecipeCatalog.State
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The recipe catalog and the updater, against the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class SiteTest {
    /**
     * Each test gets a fresh root for the site's files, so edits to the index or recipes stay
     * within that test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var site: Site

    /**
     * Each test gets its own site process and origin.
     */
    @Before fun startSite() {
        site = Site(tmp.newFolder("site"))
    }

    /**
     * Stopping the site also clears site.origin.
     */
    @After fun stopSite() = site.stop()

    @Test
    fun theCatalogIsFetchedShownAndAnEntryInstalledAndSelected() {
        val screen = SettingsScreen()
        screen.click("catalog")
        val list = awaitDialog()
        // The title and rows come from the site's index; each row is the name, then shot count,
        // total length and tempo on a second line.
        assertEquals("Recipe catalog (2026-12-20)", list.title())
        assertEquals(listOf("City walk\n5 shots · 14 s · 120 BPM", "Beat cuts\n9 shots · 18 s · 120 BPM"), list.items())
        list.pick(0)
        val entry = awaitDialog()
        // texts searches every TextView, because the description and track line sit in different
        // views of one window.
        assertTrue(entry.texts().any { it.contains("Five shots of a street") && it.contains("Track: Built-in demo track") })
        entry.press(BUTTON_POSITIVE) // Download
        assertEquals(app.getString(R.string.settings_catalog_done, "City walk"), awaitToast())

        val fragment = screen.fragment
        assertEquals(5, fragment.recipes.byId("city-walk")!!.shots.size)
        // Installing also selects the recipe, so both the preferences and the recipe list now read
        // city-walk.
        assertEquals("city-walk", fragment.preferences.recipeId)
        assertEquals("city-walk", screen.pref<ListPreference>("recipe_id").value)

        // The states follow the installed version.
        val catalog = fragment.catalog
        // fetch is a suspend call, run blocking on the test thread against the live site.
        val index = runBlocking { catalog.fetch() }
        // Only the installed entry reports INSTALLED; the other is still NEW.
        assertEquals(listOf(State.INSTALLED, State.NEW), index.recipes.map { catalog.state(it) })
        val indexFile = File(site.root, "recipes/index.json")
        // Raising the version in the site's index makes the installed copy older, so the catalog
        // marks it for update.
        indexFile.writeText(indexFile.readText().replace("\"version\": 2", "\"version\": 3"))
        screen.click("catalog")
        val marked = awaitDialog()
        // An outdated entry gets " · update" appended to its row.
        assertEquals("City walk\n5 shots · 14 s · 120 BPM · update", marked.items()[0])
        marked.pick(0)
        val update = awaitDialog()
        // For an outdated entry, the positive button updates and the neutral button keeps the
        // installed copy.
        assertEquals(app.getString(R.string.settings_catalog_update), update.getButton(BUTTON_POSITIVE).text)
        assertEquals(app.getString(R.string.settings_catalog_select_as_is), update.getButton(BUTTON_NEUTRAL).text)
    }

    @Test
    fun aDamagedCatalogRecipeIsNotInstalled() {
        // Truncated JSON for the second entry on the site.
        File(site.root, "recipes/beat-cuts/recipe.json").writeText("{ \"id\": \"beat-cuts\" ")
        val screen = SettingsScreen()
        screen.click("catalog")
        awaitDialog().pick(1)
        awaitDialog().press(BUTTON_POSITIVE)
        // The toast joins the general download failure and the service's cause with ": ".
        assertEquals(
            app.getString(R.string.settings_catalog_download_failed) + ": " +
                app.getString(R.string.service_catalog_file_corrupted, "recipe.json"),
            awaitToast(),
        )
        val recipes = screen.fragment.recipes
        assertNull(recipes.byId("beat-cuts"))
        // Nothing of the failed download remains in the custom root, not even a folder.
        assertEquals(emptyList<String>(), recipes.customRoot.list().orEmpty().toList())
    }

    @Test
    fun anUnreachableSiteFailsTheCatalogAndTheUpdateCheck() {
        site.stop()
        // stop cleared the property, so it is set again; the app now points at a port where
        // nothing listens.
        System.setProperty("site.origin", site.origin)
        val screen = SettingsScreen()
        val offline = app.getString(R.string.service_site_offline)
        screen.click("catalog")
        assertEquals(app.getString(R.string.settings_catalog_failed) + ": " + offline, awaitToast())
        screen.click("check_update")
        val check = screen.pref<Preference>("check_update")
        // The update check reports through the preference summary, which is set off the main
        // thread, so the loop waits until one appears.
        idleUntil { check.summary != null }
        assertEquals(app.getString(R.string.settings_update_check_failed_summary, offline), check.summary)
    }

    @Test
    fun anUpdateIsDownloadedWithProgressAndHandedToTheInstaller() {
        // The package manager is told installs may be requested, so no permission screen comes
        // before the download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = SettingsScreen()
        screen.click("check_update")
        val offer = awaitDialog()
        assertEquals(app.getString(R.string.settings_update_available), offer.title())
        // The summary describes the offered build using the site's metadata.
        assertEquals("Available: 1.0.300-5e1f0c2 of 2026-12-20, 1.5 MB", screen.pref<Preference>("check_update").summary)
        offer.press(BUTTON_POSITIVE)
        assertInstallerStarted(screen)
    }

    @Test
    fun withoutInstallPermissionItsScreenIsAskedFor() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val screen = SettingsScreen()
        screen.click("check_update")
        awaitDialog().press(BUTTON_POSITIVE)
        // Without permission, a second dialog asks the user to allow installs.
        val allow = awaitDialog()
        assertEquals(app.getString(R.string.settings_allow_install_title), allow.title())
        allow.press(BUTTON_POSITIVE)
        // The system settings screen is started for a result, with the package as its data URI.
        val asked = screen.shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.action)
        assertEquals("package:com.norbero.videshorts", asked.dataString)
        // Cleared so that assertInstallerStarted sees the installer intent next, not this one.
        screen.shadow.clearNextStartedActivities()

        // Granted there: the download goes on.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // A RESULT_OK arriving with the permission now granted resumes the download.
        screen.shadow.receiveResult(asked, Activity.RESULT_OK, null)
        assertInstallerStarted(screen)
    }

    @Test
    fun aDeniedInstallPermissionSaysSo() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val screen = SettingsScreen()
        screen.click("check_update")
        awaitDialog().press(BUTTON_POSITIVE)
        awaitDialog().press(BUTTON_POSITIVE)
        val asked = screen.shadow.nextStartedActivityForResult.intent
        screen.shadow.clearNextStartedActivities()
        // A canceled result stops the flow before any download.
        screen.shadow.receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.settings_install_denied), awaitToast())
        // No installer intent follows.
        assertNull(screen.shadow.nextStartedActivity)
    }

    private fun assertInstallerStarted(screen: SettingsScreen) {
        // The download runs off the main thread, so the loop waits until an activity start is
        // queued.
        idleUntil { screen.shadow.peekNextStartedActivity() != null }
        val install = screen.shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared through the app's FileProvider under updates/, with read permission
        // granted to the installer.
        assertEquals("content://com.norbero.videshorts.file_provider/updates/app-1.0.300.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file has its full length and no .part file is left beside it.
        assertEquals(1_500_004L, File(app.filesDir, "updates/app-1.0.300.apk").length())
        assertFalse(File(app.filesDir, "updates/app-1.0.300.apk.part").exists())
        // The progress dialog counted up to 100 %.
        val steps = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().flatMap { it.texts() }
        assertTrue(steps.toString(), app.getString(R.string.settings_downloading_percent, 100) in steps)
    }
}

/**
 * Reads AppCompat's title view; throws if the dialog has none.
 */
fun AlertDialog.title(): String = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

/** Every text shown in the dialog's window. */
fun AlertDialog.texts(): List<String> {
    // Depth-first over the view tree; Buttons count because they are TextViews, and a TextView's
    // own children are never visited.
    fun walk(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
        else -> emptyList()
    }
    // Starting at the decor view covers the title, message, list rows and buttons.
    return walk(window!!.decorView)
}
