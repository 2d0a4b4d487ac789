package com.norbero.videshorts.screen.main

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.norbero.videshorts.R
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.screen.StripAdapter
import com.norbero.videshorts.service.Media
import com.norbero.videshorts.service.ShortsController
import com.norbero.videshorts.view.ShutterButton
import java.io.File
import java.io.FileInputStream
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Drives the camera screen as a user and the camera would. There is no camera under Robolectric:
 * where a test records, it removes the camera fragment and stands in for the device itself,
 * reporting the bind to the controller and sending the recorder's events as CameraX sends them,
 * for a clip that ffmpeg writes into the file the controller names.
 */
abstract class MainScreen {

    protected val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stopWork() {
        WorkManager.getInstance(app).cancelAllWork().result.get(10, TimeUnit.SECONDS)
    }

    protected fun launch(extras: Intent.() -> Unit = {}): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, MainActivity::class.java.name).apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    protected fun waitFor(what: String, done: () -> Boolean) {
        repeat(600) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    protected val MainActivity.controller: ShortsController
        get() = ViewModelProvider(this)[MainViewModel::class.java].controller

    protected fun MainActivity.text(id: Int): String = requireViewById<TextView>(id).text.toString()

    protected val MainActivity.strip: StripAdapter
        get() = requireViewById<RecyclerView>(R.id.rv_thumbs).adapter as StripAdapter

    /** The saved plan of the current session. */
    protected fun MainActivity.savedPlan(): MontagePlan {
        val dir = File(controller.rawFile(controller.recordPosition.value)?.parent ?: error("no session"))
        return MontagePlanStore(dir.parentFile!!).load(dir.name) ?: error("no plan")
    }

    protected fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Plays the camera: the fragment goes, and the controller hears of a bound camera. */
    protected fun MainActivity.standInForCamera() {
        supportFragmentManager.beginTransaction()
            .remove(supportFragmentManager.fragments.first { it is CameraFragment }).commitNow()
        controller.setCameraBound(true)
    }

    /** A quick tap on the shutter: starts a take, or stops the running one. */
    protected fun MainActivity.tapShutter() {
        val shutter = requireViewById<ShutterButton>(R.id.btn_shutter)
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, action, 10f, 10f, 0))
        }
        idle()
    }

    /** One take from shutter to saved plan: ffmpeg writes [seconds] of video where the recorder would. */
    protected fun MainActivity.take(seconds: Double) {
        tapShutter()
        val file = controller.recordFile.value ?: error("the shutter started no recording")
        clip(seconds, file)
        tapShutter()
        controller.onRecordEvent(event("finalize", file, seconds))
    }

    /** Hands clips to the controls fragment as the photo picker's result. */
    protected fun MainActivity.pickClips(vararg seconds: Double) {
        requireViewById<View>(R.id.btn_gallery).performClick()
        val request = shadowOf(this).nextStartedActivityForResult ?: error("no picker")
        shadowOf(this).nextStartedActivity
        val uris = seconds.mapIndexed { i, s ->
            val file = clip(s, File(app.cacheDir, "picked$i.mp4"))
            Uri.parse("content://media/picker/0/$i").also { uri ->
                shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
            }
        }
        val data = Intent().apply {
            clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** The strip's touch callback, as the item touch helper drives it. */
    protected val MainActivity.stripTouch: ItemTouchHelper.Callback
        get() {
            val rv = requireViewById<RecyclerView>(R.id.rv_thumbs)
            val helper = (0 until rv.itemDecorationCount).map(rv::getItemDecorationAt).first { it is ItemTouchHelper }
            return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(helper) as ItemTouchHelper.Callback
        }

    protected fun MainActivity.holder(position: Int): RecyclerView.ViewHolder {
        val rv = requireViewById<RecyclerView>(R.id.rv_thumbs)
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 2000, 200)
        return rv.findViewHolderForAdapterPosition(position) ?: error("no cell at $position")
    }

    /** A recorder event built the way CameraX builds it (its factories are package-private). */
    protected fun event(kind: String, file: File, seconds: Double): VideoRecordEvent {
        fun method(type: Class<*>, name: String, vararg params: Class<*>) =
            type.getDeclaredMethod(name, *params).apply { isAccessible = true }
        val audio = method(AudioStats::class.java, "of", Int::class.javaPrimitiveType!!, Throwable::class.java,
            Double::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            .invoke(null, AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L)
        val stats = method(RecordingStats::class.java, "of", Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!,
            AudioStats::class.java).invoke(null, (seconds * 1e9).toLong(), file.length(), audio)
        val options = FileOutputOptions.Builder(file).build()
        return if (kind == "finalize") {
            val results = method(OutputResults::class.java, "of", Uri::class.java).invoke(null, Uri.fromFile(file))
            method(VideoRecordEvent::class.java, "finalize", OutputOptions::class.java, RecordingStats::class.java,
                OutputResults::class.java).invoke(null, options, stats, results)
        } else {
            method(VideoRecordEvent::class.java, "status", OutputOptions::class.java, RecordingStats::class.java)
                .invoke(null, options, stats)
        } as VideoRecordEvent
    }

    protected fun grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    companion object {
        /** A test clip made by ffmpeg: [seconds] of 30 fps H.264 video with a tone. */
        fun clip(seconds: Double, into: File): File {
            into.parentFile?.mkdirs()
            return Media.ffmpeg(
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "$seconds", "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-c:a", "aac", "-shortest", into.path,
            )
        }
    }
}
