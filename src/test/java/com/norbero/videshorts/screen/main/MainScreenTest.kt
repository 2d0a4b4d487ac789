/*
 * Exercises the camera screen end to end under Robolectric through the MainScreen helpers. A test
 * launches MainActivity, optionally takes the camera's place, and then drives the shutter, the
 * photo picker, the strip's touch callback and the hint dialog. Results are read back from
 * ShortsController state, the saved MontagePlan, toasts, started intents and WorkManager.
 * Recording tests follow a fixed order: tap to start, write a clip into the file the controller
 * named, tap to stop, then send the finalize event. Polling with waitFor covers the work that
 * finishes off the main thread.
 */
package com.norbero.videshorts.screen.main

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.screen.preview.PreviewActivity
import com.norbero.videshorts.screen.settings.SettingsActivity
import com.norbero.videshorts.service.ShotWorker
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : MainScreen() {

    @Test
    fun startShowsTheRecipeShotHintAndStrip() {
        // launch idles the main looper once, but the strip fills later, so its size is awaited
        // rather than read at once.
        val activity = launch()
        // The built-in recipe: its first shot, its hint, and one strip cell per shot.
        assertTrue(activity.text(R.id.tv_shot), activity.text(R.id.tv_shot).startsWith("Shot 1 of 5 · Static"))
        assertEquals("The place: a wide view", activity.text(R.id.tv_hint))
        waitFor("strip") { activity.strip.itemCount == 5 }
        // With nothing recorded, the first of the five cells is marked NEXT and the other four are
        // EMPTY.
        assertEquals(listOf(StripCell.Kind.NEXT) + List(4) { StripCell.Kind.EMPTY }, activity.strip.cells.map { it.kind })
    }

    @Test
    fun aTakeGoesFromTheShutterToThePlanTheWorkerAndTheStrip() {
        grantCamera()
        val activity = launch()
        // Removing the camera fragment and reporting a bound camera is what lets the shutter start
        // a recording here.
        activity.standInForCamera()
        activity.tapShutter()
        val c = activity.controller
        assertTrue(c.isRecording.value)
        val file = c.recordFile.value!!
        // The first take is written as "1.rec.mp4" inside the session folder, which is named after
        // the controller's dirname.
        assertEquals("1.rec.mp4", file.name)
        assertEquals(c.dirname, file.parentFile!!.name)

        // The clip must exist before the stop tap and the finalize event, because the controller
        // reads this file when it stores the take.
        clip(3.5, file)
        activity.tapShutter()
        // Stopping clears recordFile at once, but the shot counts as recorded only after the
        // finalize event has been handled, so that state is polled.
        assertNull(c.recordFile.value)
        c.onRecordEvent(event("finalize", file, 3.5))
        waitFor("the shot in the plan") { c.isRecorded(1) }

        val shot = activity.savedPlan().shot(1)!!
        // The finished take is kept as "1.mp4" beside the ".rec" file, and its measured length is
        // within 100 ms of the 3.5 s written.
        assertEquals("1.mp4", shot.rawName)
        assertEquals(3500.0, shot.recordedMs.toDouble(), 100.0)
        assertTrue(File(file.parentFile, "1.mp4").exists())
        // A ShotWorker job is queued under a tag built from the dirname and shot order 1.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(ShotWorker.tag(c.dirname, 1)).get()
        assertTrue(work.isNotEmpty())
        waitFor("the strip") { activity.strip.cells.firstOrNull()?.kind == StripCell.Kind.SHOT }
        // After shot 1 is stored, the current shot moves on to order 2.
        assertEquals(2, c.currentShot.value!!.shot.order)
    }

    @Test
    fun aTooShortTakeIsRefusedWithItsMessage() {
        val activity = launch()
        activity.standInForCamera()
        // take runs the full start, write, stop and finalize sequence, here with a 0.5 s clip,
        // below the 1.000 s minimum named in the message.
        activity.take(0.5)
        waitFor("the refusal") { lastToast() == "Take too short: hold at least 1.000 s" }
        assertFalse(activity.controller.isRecorded(1))
        // A refused take leaves no gap, so shot 1 stays the next one to record.
        assertEquals(emptyList<Any>(), activity.controller.gaps())
    }

    @Test
    fun withoutACameraTheShutterSaysSo() {
        grantCamera()
        val activity = launch()
        // The camera is granted but never reported as bound, so the tap starts nothing.
        activity.tapShutter()
        assertFalse(activity.controller.isRecording.value)
        waitFor("the message") { lastToast() == "The camera is not ready" }
    }

    @Test
    fun galleryClipsGoIntoTheNextSlots() {
        val activity = launch()
        // Three clips are picked; the 0.4 s one falls below the minimum, so only two are imported.
        activity.pickClips(3.0, 0.4, 2.5)
        waitFor("the import") { lastToast() == "2 clips imported" }
        val plan = activity.savedPlan()
        assertEquals(listOf(1, 2), plan.shots.map { it.order })
        // The short clip was refused and the next one took its slot.
        assertEquals(2500.0, plan.shot(2)!!.recordedMs.toDouble(), 100.0)
        // Two slots are filled, so the next recording goes to order 3.
        assertEquals(3, activity.controller.nextRecordOrder())
    }

    @Test
    fun stripEditsChangeTheSavedPlan() {
        val activity = launch()
        activity.pickClips(3.0, 2.5, 4.5)
        // Import ends when all three cells show as SHOT; the plan is read only after that.
        waitFor("the import") { activity.strip.cells.count { it.kind == StripCell.Kind.SHOT } == 3 }
        val touch = activity.stripTouch
        val rv = activity.requireViewById<RecyclerView>(R.id.rv_thumbs)
        fun clips() = activity.savedPlan().shots.map { it.rawName }

        // Long-press and drag shot 1 onto shot 3.
        touch.onSelectedChanged(activity.holder(0), ItemTouchHelper.ACTION_STATE_DRAG)
        // onMove from cell 0 to cell 2, followed by clearView, is the drag the helper would
        // report.
        touch.onMove(rv, activity.holder(0), activity.holder(2))
        touch.clearView(rv, activity.holder(0))
        // Shot 1's clip moves to the end: 1, 2, 3 becomes 2, 3, 1.
        waitFor("the move") { clips() == listOf("2.mp4", "3.mp4", "1.mp4") }

        // Long-press without moving deletes; the snackbar's action undoes it.
        touch.onSelectedChanged(activity.holder(1), ItemTouchHelper.ACTION_STATE_DRAG)
        touch.clearView(rv, activity.holder(1))
        // The middle cell held 3.mp4, so 2.mp4 and 1.mp4 remain.
        waitFor("the delete") { clips() == listOf("2.mp4", "1.mp4") }
        waitFor("the snackbar") { activity.findText("Shot 2 deleted") != null }
        // The snackbar sits in the window's decor view, so its action button is looked up from
        // there.
        activity.window.decorView.requireViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor("the undo") { clips() == listOf("2.mp4", "3.mp4", "1.mp4") }

        // Swiping a shot up turns its sound off (the recipe keeps none, so it goes to full).
        touch.onSwiped(activity.holder(0), ItemTouchHelper.UP)
        waitFor("the sound") { activity.savedPlan().shot(1)!!.sound == 1f }

        // A tap on the last shot joins the next take to it; a tap elsewhere inspects.
        activity.holder(2).itemView.performClick()
        // Idling a second lets this click settle as a single tap; the two back-to-back clicks
        // further down count as a double tap.
        idle(1000)
        assertTrue(activity.controller.joinMode.value)
        assertTrue(activity.text(R.id.tv_shot), activity.text(R.id.tv_shot).startsWith("Joined to shot 3"))
        // The first cell is not the last shot, so the tap inspects shot 1 instead of joining.
        activity.holder(0).itemView.performClick()
        idle(1000)
        assertEquals(1, activity.controller.inspectOrder.value)
        assertTrue(activity.text(R.id.tv_shot).startsWith("Recorded · "))

        // The joined take starts at its head: nothing is trimmed off.
        activity.standInForCamera()
        // The camera is taken over only now; the next take then joins shot 3 and is stored as shot
        // 4.
        activity.take(3.0)
        waitFor("the joined take") { activity.controller.isRecorded(4) }
        assertEquals(0L, activity.savedPlan().shot(4)!!.headMs)

        // A double tap re-takes shot 2: the new clip replaces the old one.
        activity.holder(1).itemView.performClick()
        activity.holder(1).itemView.performClick()
        // The double tap on cell 1 puts shot 2 into edit mode before the take.
        assertEquals(2, activity.controller.editOrder.value)
        activity.take(2.0)
        // The re-take writes 5.mp4, the file after the joined take's, and shot 2 now points to it.
        waitFor("the re-take") { activity.savedPlan().shot(2)!!.rawName == "5.mp4" }
        // After the move, shot 2 held 3.mp4; replacing it deletes that file and leaves edit mode.
        assertFalse(File(activity.controller.rawFile(2)!!.parent, "3.mp4").exists())
        assertNull(activity.controller.editOrder.value)
    }

    @Test
    fun theThumbnailOpensThePreviewOrShowsTheGaps() {
        val activity = launch()
        activity.pickClips(3.0, 2.5)
        waitFor("the import") { activity.controller.isRecorded(2) }
        // The thumbnail is the iv_thumb inside fl_bar, found through its parent because of the
        // nested lookup.
        val thumb = activity.requireViewById<View>(R.id.fl_bar).requireViewById<View>(R.id.iv_thumb)
        thumb.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, started.component!!.className)
        assertEquals(activity.controller.dirname, started.getStringExtra("dirname"))

        // With shots 1 and 2 recorded, moving shot 2 to slot 4 leaves slots 2 and 3 empty.
        activity.controller.moveShot(2, 4)
        idle()
        thumb.performClick()
        waitFor("the snackbar") { activity.findText("Fill the gaps first: shots 2, 3") != null }
        // Every started activity is drained, and none may be the preview.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }
            .none { it.component?.className == PreviewActivity::class.java.name })
    }

    @Test
    fun theHintOpensTheStoryboardAndAPickRetakesThatShot() {
        val activity = launch()
        // Clicking the hint opens an AlertDialog with one list row per recipe shot.
        activity.requireViewById<View>(R.id.ll_hint).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val list = dialog.listView
        assertEquals(5, list.adapter.count)
        // Row index 2 is the third shot, so the pick puts order 3 into edit mode.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        idle()
        assertEquals(3, activity.controller.editOrder.value)
        assertTrue(activity.text(R.id.tv_shot), activity.text(R.id.tv_shot).startsWith("Slot · Shot 3 of 5"))
    }

    @Test
    fun theCountdownRunsAndThenShowsTheOvertime() {
        val activity = launch()
        activity.standInForCamera()
        activity.tapShutter()
        val file = activity.controller.recordFile.value!!
        // Shot 1 takes 3 s; after 0.6 s the count reads 3 (rounded up), after 3.5 s +0.5.
        activity.controller.onRecordEvent(event("status", file, 0.6))
        idle()
        assertEquals("3", activity.text(R.id.tv_time))
        activity.controller.onRecordEvent(event("status", file, 3.5))
        idle()
        assertEquals("+0.5", activity.text(R.id.tv_time))
        activity.tapShutter()
        assertEquals("", activity.text(R.id.tv_time))
    }

    @Test
    fun theDraftShortcutSaysWhenThereIsNoDraft() {
        // The "draft" extra finds no draft recipe, so the toast says so and the built-in "basic"
        // stays loaded.
        val activity = launch { putExtra("draft", true) }
        assertEquals("No draft recipe yet: import a track first", lastToast())
        assertEquals("basic", activity.controller.recipe.value.id)
    }

    @Test
    fun theDraftShortcutStartsTheDraftSeries() {
        // A draft recipe under filesDir/recipes/mytrack, using a copy of the built-in music and a
        // template of one static shot per four beats.
        val dir = File(app.filesDir, "recipes/mytrack").apply { mkdirs() }
        app.assets.open("recipes/basic/music.m4a").use { input -> File(dir, "music.m4a").outputStream().use(input::copyTo) }
        File(dir, "recipe.json").writeText(
            """{"id":"mytrack","name":{"en":"My track"},"aspect":"9:16","draft":true,
               "music":{"default":"music.m4a","bpm":120,"beatsPerBar":4},
               "template":{"beats":4,"type":"static","hint":{"en":"Anything"}}}""",
        )
        val activity = launch { putExtra("draft", true) }
        // With a draft present, the same extra switches the saved recipe id to "mytrack" and loads
        // its English name.
        assertEquals("Draft series started", lastToast())
        assertEquals("mytrack", Preferences(app).recipeId)
        assertEquals("My track", activity.controller.recipe.value.name)
        // The "draft" extra is gone from the intent after it has been handled.
        assertFalse(activity.intent.hasExtra("draft"))
    }

    @Test
    fun theBenchExtraStartsTheBench() {
        // The "bench" extra queues unique work named "bench", which must exist and not have
        // failed.
        launch { putExtra("bench", true) }
        assertEquals("Encoder bench started", lastToast())
        val bench = WorkManager.getInstance(app).getWorkInfosForUniqueWork("bench").get()
        assertTrue(bench.isNotEmpty())
        assertNotEquals(WorkInfo.State.FAILED, bench.first().state)
    }

    @Test
    fun theZoomDialsTicksSitWhereTheDragReachesTheirZoom() {
        // The dial draws each zoom at dpOf; a shutter drag of that length aims at the same zoom.
        val range = 0.5f..8f
        // Starting at zoom 1, the drag length that dpOf gives for 0.5, 2 and 4 maps back to the
        // same zoom through zoomAt, within 0.01.
        val zoom = CinematicZoom().apply { begin(1f) }
        for (z in listOf(0.5f, 2f, 4f)) assertEquals(z, zoom.zoomAt(CinematicZoom.dpOf(z, 1f, range), range), 0.01f)
    }

    @Test
    fun theSettingsButtonOpensTheSettings() {
        val activity = launch()
        activity.requireViewById<View>(R.id.btn_settings).performClick()
        // The settings button starts SettingsActivity directly.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Depth-first search of the window's view tree for the first TextView whose text equals the
     * given string exactly, or null if there is none.
     */
    private fun android.app.Activity.findText(text: String): TextView? {
        fun find(v: View): TextView? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(window.decorView)
    }
}
