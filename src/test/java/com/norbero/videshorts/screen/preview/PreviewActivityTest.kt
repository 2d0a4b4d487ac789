/*
 * Drives PreviewActivity on sessions that PreviewTestSession builds. Each test renders the
 * montage, edits it through the strip, the trim window or the menus, waits for the next render,
 * and checks the saved plan, the files in the session folder, toasts and started intents. Tests
 * must await the first render with awaitReady before editing; every edit that changes the plan is
 * followed by awaitRenderAgain, whose result is compared with the earlier render. Touch gestures
 * go straight to the StripTouchCallback taken from the strip's ItemTouchHelper, as the helper
 * would deliver them.
 */
package com.norbero.videshorts.screen.preview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.norbero.videshorts.R
import com.norbero.videshorts.resetAppStatics
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.screen.StripTouchCallback
import com.norbero.videshorts.screen.preview.PreviewTestSession.app
import com.norbero.videshorts.screen.preview.PreviewTestSession.assertSavedOrders
import com.norbero.videshorts.screen.preview.PreviewTestSession.audio
import com.norbero.videshorts.screen.preview.PreviewTestSession.awaitReady
import com.norbero.videshorts.screen.preview.PreviewTestSession.awaitRenderAgain
import com.norbero.videshorts.screen.preview.PreviewTestSession.clip
import com.norbero.videshorts.screen.preview.PreviewTestSession.fragment
import com.norbero.videshorts.screen.preview.PreviewTestSession.idleUntil
import com.norbero.videshorts.screen.preview.PreviewTestSession.loadingText
import com.norbero.videshorts.screen.preview.PreviewTestSession.matchRecipe
import com.norbero.videshorts.screen.preview.PreviewTestSession.open
import com.norbero.videshorts.screen.preview.PreviewTestSession.plan
import com.norbero.videshorts.screen.preview.PreviewTestSession.root
import com.norbero.videshorts.screen.preview.PreviewTestSession.session
import com.norbero.videshorts.screen.settings.SettingsActivity
import com.norbero.videshorts.service.Media
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.media.StandInMediaStore

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    /**
     * resetAppStatics runs before each test.
     */
    @Before
    fun freshWorkManager() = resetAppStatics()

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Only the latest toast is compared, so a later toast hides an earlier one with the awaited
     * text.
     */
    private fun awaitToast(text: String) = idleUntil("the toast \"$text\"") { toast() == text }

    private fun PreviewActivity.strip(): RecyclerView = binding.panel.rvShots

    private fun PreviewActivity.holder(position: Int): RecyclerView.ViewHolder {
        // Cells appear only after layout, so this polls until the requested position has a holder.
        idleUntil("the strip") { strip().findViewHolderForAdapterPosition(position) != null }
        return strip().findViewHolderForAdapterPosition(position)!!
    }

    /** The strip's gestures, as ItemTouchHelper hands them to the activity's callback. */
    private fun PreviewActivity.touch(): StripTouchCallback {
        // single() requires exactly one ItemTouchHelper among the strip's decorations.
        val helper = (0 until strip().itemDecorationCount).map { strip().getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback is held in the helper's private mCallback field, so it is read by
        // reflection.
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as StripTouchCallback
    }

    private fun PreviewActivity.select(position: Int) {
        holder(position).itemView.performClick()
        // Idling the main looper runs the work the click posted, so the selection is in place when
        // select returns.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Rendered segments named order, underscore, lowercase hex, ".mp4". For order 1 the pattern
     * matches "1_a3.mp4" but not "11_a3.mp4" or the raw "1.mp4".
     */
    private fun processed(dirname: String, order: Int): List<File> =
        File(root, dirname).listFiles().orEmpty().filter { it.name.matches(Regex("^${order}_[0-9a-f]+\\.mp4$")) }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    // ---- open the preview ------------------------------------------------------------------

    @Test
    fun opensWithTheRenderedVideoInThePlayer() {
        val activity = open(session())
        // Before the render finishes, the loading fragment shows the preview_loading text.
        assertEquals(app.getString(R.string.preview_loading), activity.loadingText())

        // awaitReady returns the rendered video file once the state is ready.
        val video = activity.awaitReady()

        assertTrue(video.length() > 0)
        assertEquals(View.GONE, activity.fragment(LoadingFragment::class.java).requireView().visibility)
        val player = activity.fragment(PlayerFragment::class.java).requireView().findViewById<View>(R.id.video)!!
        assertEquals(View.VISIBLE, player.visibility)
    }

    @Test
    fun aFailedRenderShowsTheError() {
        // The session is built with missing = 2, and the render ends in PreviewState.Error.
        val activity = open(session(missing = 2))

        idleUntil("the render") { activity.viewModel.state.value !is PreviewState.Loading }

        assertEquals(PreviewState.Error, activity.viewModel.state.value)
        // On error the loading fragment stays visible and carries the error text instead of the
        // loading text.
        assertEquals(View.VISIBLE, activity.fragment(LoadingFragment::class.java).requireView().visibility)
        assertEquals(app.getString(R.string.preview_error), activity.loadingText())
    }

    // ---- the strip -------------------------------------------------------------------------

    @Test
    fun dragReordersTheShotsAndRendersAgain() {
        val dirname = session()
        val activity = open(dirname)
        val before = activity.awaitReady()
        // Segments rendered for shots 1 and 2 before the drag; all of them must be deleted once
        // the order changes.
        val stale = processed(dirname, 1) + processed(dirname, 2)
        assertTrue(stale.isNotEmpty())

        val touch = activity.touch()
        val first = activity.holder(0)
        touch.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        // onMove must return true for the move to count, and clearView then ends the drag and
        // commits it.
        assertTrue(touch.onMove(activity.strip(), first, activity.holder(1)))
        touch.clearView(activity.strip(), first)
        // The new render must differ from the first one.
        val after = activity.awaitRenderAgain()

        // Shot 2's take now comes first in the saved plan.
        assertSavedOrders(dirname, "2", "1")
        assertTrue(stale.none { it.exists() })
        assertNotEquals(before, after)
    }

    @Test
    fun longPressDeletesAShotAndUndoPutsItBack() {
        val dirname = session(shots = 3)
        val activity = open(dirname)
        activity.awaitReady()

        val touch = activity.touch()
        val second = activity.holder(1)
        // Selecting a cell for drag and releasing it without onMove deletes it, so the plan keeps
        // shots 1 and 3.
        touch.onSelectedChanged(second, ItemTouchHelper.ACTION_STATE_DRAG)
        touch.clearView(activity.strip(), second)
        activity.awaitRenderAgain()
        assertSavedOrders(dirname, "1", "3")
        assertEquals(2, activity.viewModel.shots.value.size)

        // The snackbar's action restores the deleted shot in its old place and triggers another
        // render.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        activity.awaitRenderAgain()
        assertSavedOrders(dirname, "1", "2", "3")
    }

    @Test
    fun theLastShotIsNotDeleted() {
        val dirname = session(shots = 1)
        val activity = open(dirname)
        activity.awaitReady()

        val touch = activity.touch()
        val only = activity.holder(0)
        // With only one shot, the same delete gesture is refused with the preview_last_shot toast.
        touch.onSelectedChanged(only, ItemTouchHelper.ACTION_STATE_DRAG)
        touch.clearView(activity.strip(), only)
        awaitToast(app.getString(R.string.preview_last_shot))

        assertSavedOrders(dirname, "1")
        // Nothing is re-rendered, so the state is still Ready.
        assertTrue(activity.viewModel.state.value is PreviewState.Ready)
    }

    @Test
    fun swipingTheSelectedShotTogglesItsSound() {
        val dirname = session()
        val activity = open(dirname)
        val before = activity.awaitReady()
        activity.select(1)
        // Each of shot 2's segments is mapped to its timestamp before the toggle, so re-made files
        // can be told apart.
        val stale = processed(dirname, 2).associateWith { it.lastModified() }

        // Swiping up on the selected cell toggles its sound and starts a new render.
        activity.touch().onSwiped(activity.holder(1), ItemTouchHelper.UP)
        val after = activity.awaitRenderAgain()

        // Shot 2 of the basic recipe has no sound of its own: the toggle puts it on, full.
        assertEquals(1f, plan(dirname).shot(2)!!.sound)
        assertEquals(app.getString(R.string.preview_sound_on, 2), toast())
        // The shot's segment is video only (the sound is mixed into the final video), so it is
        // made again under the same name: each stale file is gone or newer.
        assertTrue(stale.isNotEmpty() && stale.all { (file, made) -> !file.exists() || file.lastModified() > made })
        assertNotEquals(before, after)
    }

    // ---- the selected shot's window --------------------------------------------------------

    @Test
    fun theSelectedShotsWindowSlidesAndItsEdgesCompareWithTheNeighbours() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()
        val panel = activity.binding.panel

        activity.select(1)
        val shot = activity.viewModel.shots.value[1]
        // The window reads from the shot's start to its start plus duration, both formatted by
        // FfmpegCommands.seconds.
        assertEquals(app.getString(R.string.preview_window, FfmpegCommands.seconds(shot.startMs),
            FfmpegCommands.seconds(shot.startMs + shot.durationMs)), panel.tvWindow.text.toString())
        // The lock is disabled for this session's shot, unlike the match recipe's shot in
        // aMatchCutIsUnlockedAndLockedAgain.
        assertFalse(panel.cbLock.isEnabled)
        assertEquals(app.getString(R.string.preview_compare_neighbor, app.getString(R.string.preview_edge_start),
            app.getString(R.string.preview_neighbor_end)), activity.binding.flCompare.tvCompare.text.toString())

        // The end edge of the last shot has no neighbour.
        panel.trim.edge = com.norbero.videshorts.view.WindowTrimView.Edge.END
        // Setting the edge and then calling onEdgeChanged is what a touch on the end handle would
        // do.
        panel.trim.onEdgeChanged!!(com.norbero.videshorts.view.WindowTrimView.Edge.END)
        assertEquals(app.getString(R.string.preview_compare_alone, app.getString(R.string.preview_edge_end)),
            activity.binding.flCompare.tvCompare.text.toString())

        // Releasing the window at start + 600 ms moves the shot's start later by 600 ms and
        // renders again.
        panel.trim.onRelease!!(shot.startMs + 600)
        activity.awaitRenderAgain()

        // The new start is stored as manualStartMs in the plan and shows in the view model's shot
        // list.
        assertEquals(shot.startMs + 600, plan(dirname).shot(2)!!.manualStartMs)
        assertEquals(shot.startMs + 600, activity.viewModel.shots.value[1].startMs)
    }

    @Test
    fun theWindowsFramesLoadOnceATrimShownWhileDetachedIsAttached() {
        val activity = open(session())
        activity.awaitReady()
        val trim = activity.binding.panel.trim
        // frames is private; an entry that is not null means a frame has been loaded for the
        // window.
        val frames = com.norbero.videshorts.view.WindowTrimView::class.java.getDeclaredField("frames").apply { isAccessible = true }
        activity.select(0)
        idleUntil("the first shot's frames") { (frames.get(trim) as Array<*>).any { it != null } }

        // Shown while out of the window, as a rebound view is, and then attached at its old size.
        val parent = trim.parent as android.view.ViewGroup
        val at = parent.indexOfChild(trim)
        // The trim is detached before shot 2 is selected and re-attached at the same index, so it
        // is asked for frames while out of the window.
        parent.removeViewAt(at)
        activity.select(1)
        parent.addView(trim, at)
        idleUntil("the second shot's frames") { (frames.get(trim) as Array<*>).any { it != null } }
    }

    @Test
    fun aMatchCutIsUnlockedAndLockedAgain() {
        // matchRecipe provides the "match" recipe, whose shot 2 starts locked.
        matchRecipe()
        val dirname = session(recipeId = "match")
        val activity = open(dirname)
        activity.awaitReady()
        val lock = activity.binding.panel.cbLock

        activity.select(1)
        assertTrue(lock.isEnabled)
        assertTrue(lock.isChecked)
        // While locked, the window text is preview_window_locked instead of the time range.
        assertEquals(app.getString(R.string.preview_window_locked), activity.binding.panel.tvWindow.text.toString())

        // Each click toggles the shot's unlocked flag in the plan, renders again, and shows the
        // matching toast.
        lock.performClick()
        activity.awaitRenderAgain()
        assertTrue(plan(dirname).shot(2)!!.unlocked)
        assertEquals(app.getString(R.string.preview_unlocked, 2), toast())
        assertFalse(lock.isChecked)

        lock.performClick()
        activity.awaitRenderAgain()
        assertFalse(plan(dirname).shot(2)!!.unlocked)
        assertEquals(app.getString(R.string.preview_relocked, 2), toast())
    }

    // ---- replace a take --------------------------------------------------------------------

    private fun PreviewActivity.pickVideo(clip: File) {
        // Replace first shows a hint toast and then starts a picker, whose result is delivered as
        // a file Uri.
        binding.panel.btnReplace.performClick()
        assertEquals(app.getString(R.string.preview_pick_hint), toast())
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
    }

    @Test
    fun aShotIsReplacedWithAPickedClip() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()
        activity.select(0)

        // A 3.5 s clip, longer than the 1 s minimum that aClipTooShortIsRefused names for shot 1.
        activity.pickVideo(clip(File(app.cacheDir, "picked.mp4"), 3.5, hue = 200))
        awaitToast(app.getString(R.string.preview_replaced, 1))
        activity.awaitRenderAgain()

        val replaced = plan(dirname).shot(1)!!
        // The replacement is stored under a clip name starting with "r", and the old 1.mp4 is
        // deleted.
        assertTrue(replaced.clip!!.startsWith("r"))
        assertTrue(File(root, "$dirname/${replaced.rawName}").exists())
        assertFalse(File(root, "$dirname/1.mp4").exists())
    }

    @Test
    fun aClipTooShortIsRefused() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()
        activity.select(0)

        activity.pickVideo(clip(File(app.cacheDir, "short.mp4"), 0.6))

        // Shot 1 of the basic recipe lasts 2 s, so a take must run at least 1 s.
        awaitToast(app.getString(R.string.preview_too_short, FfmpegCommands.seconds(1000)))
        // The refused clip leaves both shots and their order unchanged.
        assertSavedOrders(dirname, "1", "2")
    }

    // ---- the gallery and sharing -----------------------------------------------------------

    private val videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

    /**
     * The display name of every gallery insert, in the order of insertion.
     */
    private fun galleryNames(): List<String> =
        shadowOf(app.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }

    @Test
    fun theFinalVideoIsSavedToTheGalleryAndShared() {
        val dirname = session()
        val activity = open(dirname)
        val video = activity.awaitReady()
        // Robolectric's own media provider numbers the rows itself; the stand-in keeps each as a file.
        val gallery = StandInMediaStore.install()

        // Saving writes the rendered video into the gallery, and its bytes must match the render
        // exactly.
        shadowOf(activity).clickMenuItem(R.id.action_save)
        awaitToast(app.getString(R.string.preview_saved))
        // Gallery names are the app's name, then the project's (and the shot's).
        val name = galleryNames().single()
        // The name ends with "_<dirname>.mp4"; the text before it is the app's name.
        assertTrue(name, name.endsWith("_$dirname.mp4"))
        assertArrayEquals(video.readBytes(), File(gallery, "${Environment.DIRECTORY_MOVIES}/$name").readBytes())

        shadowOf(activity).clickMenuItem(R.id.action_share)
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the rendered file as an
        // mp4 stream.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/mp4", send.type)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream Uri comes from the app's file provider and ends with the video's file name.
        assertEquals("com.norbero.videshorts.file_provider", stream.authority)
        assertEquals(video.name, stream.lastPathSegment)
    }

    @Test
    fun theSelectedShotAndAllShotsAreExportedToTheGallery() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()
        // The device's media store: each new gallery item gets the next id and a stream to it.
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(1)
        val written = (1..3).map { ByteArrayOutputStream() }
        written.forEachIndexed { i, out -> shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(videos, "${i + 1}"), out) }

        activity.select(1)
        // Exporting the selected cell 1 writes shot 2 alone.
        activity.binding.panel.btnExport.performClick()
        awaitToast(app.getString(R.string.preview_exported_one, 2))
        // substringAfter('_') drops the app's name and keeps "<dirname>_<order>.mp4".
        assertEquals(listOf("${dirname}_2.mp4"), galleryNames().map { it.substringAfter('_') })

        shadowOf(activity).clickMenuItem(R.id.action_export_all)
        awaitToast(app.resources.getQuantityString(R.plurals.preview_exported, 2, 2))
        // Export all adds shot 1 and then shot 2 after the earlier single export, and all three
        // buffers receive bytes.
        assertEquals(listOf("${dirname}_2.mp4", "${dirname}_1.mp4", "${dirname}_2.mp4"), galleryNames().map { it.substringAfter('_') })
        assertTrue(written.all { it.size() > 0 })
    }

    // ---- narration -------------------------------------------------------------------------

    @Test
    fun aNarrationIsAddedTunedAndRemoved() {
        val dirname = session()
        val activity = open(dirname)
        val plain = activity.awaitReady()

        // The narration dialog's pick button starts an ACTION_GET_CONTENT picker for the audio.
        shadowOf(activity).clickMenuItem(R.id.action_narration)
        latestDialog().findViewById<View>(R.id.btn_pick)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // A 1.5 s audio file is returned; it is copied into the session folder under the name the
        // plan stores.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(audio(File(app.cacheDir, "voice.m4a"), 1.5))))
        awaitToast(app.getString(R.string.preview_narration_added))
        val narrated = activity.awaitRenderAgain()
        val clip = File(root, "$dirname/${plan(dirname).narration!!.clip}")
        assertTrue(clip.exists())
        assertNotEquals(plain, narrated)

        // The dialog's sliders commit through these on release.
        activity.viewModel.updateNarration(volume = 0.5f)
        val louder = activity.awaitRenderAgain()
        activity.viewModel.updateNarration(duckMusic = 0.2f)
        activity.awaitRenderAgain()
        activity.viewModel.updateNarration(startMs = 500)
        activity.awaitRenderAgain()
        val tuned = plan(dirname).narration!!
        // All three changes accumulate in the saved narration: volume 0.5, music ducked to 0.2,
        // start at 500 ms.
        assertEquals(listOf(0.5f, 0.2f), listOf(tuned.volume, tuned.duckMusic))
        assertEquals(500L, tuned.startMs)
        assertNotEquals(narrated, louder)

        shadowOf(activity).clickMenuItem(R.id.action_narration)
        // The dialog's neutral button removes the narration from the plan and deletes its copied
        // file.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        awaitToast(app.getString(R.string.preview_narration_removed))
        activity.awaitRenderAgain()
        assertNull(plan(dirname).narration)
        assertFalse(clip.exists())
    }

    @Test
    fun aPickWithoutSoundAddsNoNarration() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()
        val silent = File(app.cacheDir, "silent.mp4")
        // A one-second clip encoded from testsrc only, with no audio stream.
        Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1", "-pix_fmt", "yuv420p", silent.path)

        shadowOf(activity).clickMenuItem(R.id.action_narration)
        latestDialog().findViewById<View>(R.id.btn_pick)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(silent)))

        // A pick without sound is refused, and the plan keeps no narration.
        awaitToast(app.getString(R.string.preview_narration_add_failed))
        assertNull(plan(dirname).narration)
    }

    // ---- recut -----------------------------------------------------------------------------

    @Test
    fun aRecutToAnotherRecipeOpensTheNewProject() {
        matchRecipe()
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()

        shadowOf(activity).clickMenuItem(R.id.action_recut)
        val dialog = latestDialog()
        // The built-in recipe comes first, then the custom "match".
        dialog.listView.performItemClick(null, 1, 1L)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The recut finishes off the main thread, so the test polls until a started activity is
        // queued.
        idleUntil("the recut") { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        val recut = next.getStringExtra("dirname")!!
        // The recut writes a new project with its own dirname and the chosen recipe, then finishes
        // the old preview.
        assertNotEquals(dirname, recut)
        assertEquals("match", plan(recut).recipeId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecutToAnOwnTrackGoesThroughTheSettingsScreen() {
        val dirname = session()
        val activity = open(dirname)
        activity.awaitReady()

        shadowOf(activity).clickMenuItem(R.id.action_recut)
        // The neutral button leads to the settings screen instead of a recipe.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The dialog hands its button clicks on through the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        // Settings is started for a result and receives the current project's dirname as
        // recut_dirname.
        assertEquals(dirname, settings.getStringExtra("recut_dirname"))

        // The dirname in the settings result is passed unchanged to the next preview.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, Intent().putExtra("dirname", "1700000099"))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        assertEquals("1700000099", next.getStringExtra("dirname"))
        assertTrue(activity.isFinishing)
    }
}
