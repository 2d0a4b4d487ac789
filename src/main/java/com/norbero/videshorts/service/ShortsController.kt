package com.norbero.videshorts.service

import android.content.Context
import android.net.Uri
import androidx.camera.video.VideoRecordEvent
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontagePlanner
import com.norbero.videshorts.montage.MontageRules
import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.montage.SeriesCursor
import com.norbero.videshorts.montage.SeriesEdits
import com.norbero.videshorts.montage.ShotCut
import com.norbero.videshorts.montage.ShotSpec
import com.norbero.videshorts.montage.Slots
import com.norbero.videshorts.montage.SoundOverride
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.montage.StripLayout
import com.norbero.videshorts.recipe.Aspect
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The series recorder behind the camera screen: the current recipe and session, the take from
 * the shutter to the saved plan and its [ShotWorker]s, clip import, strip edits and the edit,
 * join and inspect modes. Lives as long as the screen's view model; everything runs on the main
 * thread, file work on IO.
 */
class ShortsController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recipes: RecipeRepository,
    private val preferences: Preferences,
    private val planStore: MontagePlanStore,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _recipe = MutableStateFlow(loadRecipe())
    val recipe: StateFlow<Recipe> = _recipe.asStateFlow()

    /** The current session's directory name; empty until the first take or import. */
    var dirname: String = preferences.sessionDirname
        private set
    private var plan: MontagePlan = loadPlan()
    private var cuts: List<ShotCut> = MontageRules.resolve(recipe.value.shots)

    private val _currentShot = MutableStateFlow<ShotCut?>(null)
    val currentShot: StateFlow<ShotCut?> = _currentShot.asStateFlow()
    private val _editOrder = MutableStateFlow<Int?>(null)
    val editOrder: StateFlow<Int?> = _editOrder.asStateFlow()
    private val _joinMode = MutableStateFlow(false)
    val joinMode: StateFlow<Boolean> = _joinMode.asStateFlow()
    /** The order the user last switched join for; head anchoring no longer overrides it there. */
    private var joinDecidedFor: Int? = null
    private val _inspectOrder = MutableStateFlow<Int?>(null)
    val inspectOrder: StateFlow<Int?> = _inspectOrder.asStateFlow()

    /** Capture speed over playback speed, set by the camera on every bind; 1 is normal speed. */
    val speedFactor = MutableStateFlow(1)
    /** Above 1 a take is slowed down by this factor with ffmpeg when it is saved. */
    var stretchFactor = 1

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()
    /** The file the camera records into; null tells it to stop. */
    private val _recordFile = MutableStateFlow<File?>(null)
    val recordFile: StateFlow<File?> = _recordFile.asStateFlow()
    private val _tick = MutableStateFlow<RecordTick?>(null)
    val tick: StateFlow<RecordTick?> = _tick.asStateFlow()
    private val _onionSource = MutableStateFlow<OnionClip?>(null)
    val onionSource: StateFlow<OnionClip?> = _onionSource.asStateFlow()
    private val _sessionAspect = MutableStateFlow<Aspect?>(null)
    val sessionAspect: StateFlow<Aspect?> = _sessionAspect.asStateFlow()
    /** The order whose raw clip the thumbnail shows; 0 when nothing is recorded. */
    private val _recordPosition = MutableStateFlow(0)
    val recordPosition: StateFlow<Int> = _recordPosition.asStateFlow()
    /** Bumped on every plan change, so the strip rebuilds. */
    private val _planVersion = MutableStateFlow(0)
    val planVersion: StateFlow<Int> = _planVersion.asStateFlow()

    private val messages = Channel<(Context) -> CharSequence>(Channel.BUFFERED)
    /** One-shot user messages, built against the context that shows them. */
    val message = messages.receiveAsFlow()

    private var deviceAspect = Aspect.DEFAULT
    private var cameraBound = false

    /** The take being recorded or finalized; null when the recorder is free. */
    private var take: Take? = null
    private class Take(
        val order: Int, val cut: ShotCut, val clip: String, val file: File, val join: Boolean,
        val targetMs: Long, val stopMs: Long, val cap: Int, val free: Int, val speed: Int, val stretch: Int,
    )

    /** The deleted shot that [undoDelete] puts back. */
    private var deleted: RecordedShot? = null

    init {
        refresh()
    }

    private fun loadRecipe(): Recipe = recipes.byId(preferences.recipeId) ?: recipes.default()

    private fun loadPlan(): MontagePlan =
        dirname.takeIf { it.isNotEmpty() }?.let { planStore.loadAlive(it) } ?: MontagePlan(recipe.value.id)

    private fun cursor() = SeriesCursor(recipe.value, cuts, plan, editOrder.value)

    private fun cap() = Slots.cap(recipe.value, Slots.setting(preferences.maxSlots))

    private fun dir(): File = planStore.sessionDir(dirname)

    /** Re-derives everything shown from the recipe, the plan and the modes. */
    private fun refresh() {
        val c = cursor()
        _joinMode.value = c.join(joinMode.value, joinDecidedFor).first
        _currentShot.value = c.current
        _sessionAspect.value = if (dirname.isEmpty()) null else plan.aspectOr(recipe.value)
        _recordPosition.value = plan.maxOrder
        _onionSource.value = c.current?.let { plan.shot(c.recordOrder - 1) }?.let { prev ->
            MontagePlanner.specs(recipe.value, plan).firstOrNull { it.order == prev.order }?.window
                ?.let { OnionClip(File(dir(), prev.rawName), it.startMs, it.endMs) }
        }
        _planVersion.value++
    }

    private fun say(id: Int, vararg args: Any) {
        messages.trySend { it.getString(id, *args) }
    }

    private fun sayPlural(id: Int, count: Int, vararg args: Any) {
        messages.trySend { it.resources.getQuantityString(id, count, count, *args) }
    }

    fun setDeviceAspect(aspect: Aspect) {
        deviceAspect = aspect
    }

    fun setCameraBound(bound: Boolean) {
        cameraBound = bound
    }

    /** Applies what settings changed: another recipe, a new series or an opened project. */
    fun syncWithPreferences() {
        val nextRecipe = loadRecipe()
        if (nextRecipe == recipe.value && preferences.sessionDirname == dirname) return
        stopRecord()
        _recipe.value = nextRecipe
        cuts = MontageRules.resolve(nextRecipe.shots)
        dirname = preferences.sessionDirname
        plan = loadPlan()
        _editOrder.value = null
        _inspectOrder.value = null
        joinDecidedFor = null
        deleted = null
        refresh()
    }

    fun clear() {
        stopRecord()
        scope.cancel()
    }

    fun cuts(): List<ShotCut> = cuts

    fun cut(order: Int): ShotCut? = cuts.getOrNull(order - 1)

    fun status(order: Int) = cursor().status(order)

    fun isRecorded(order: Int): Boolean = plan.shot(order) != null

    fun slotsAvailable(): Int = cursor().slotsLeft

    fun nextRecordOrder(): Int = cursor().recordOrder

    fun gaps(): List<Int> = plan.gaps()

    fun rawFile(order: Int): File? = plan.shot(order)?.let { File(dir(), it.rawName) }

    fun stripCells(): List<StripCell> {
        val c = cursor()
        return StripLayout.cells(recipe.value, plan, dir(), c.stripNext, c.slotsLeft)
    }

    /** Starts a take, or stops the running one. [isRecording] changes before this returns. */
    fun toggleRecord() {
        if (isRecording.value) return stopRecord()
        if (take != null) return say(R.string.camera_msg_finalizing)
        if (!cameraBound) return say(R.string.camera_msg_not_bound)
        val cut = currentShot.value ?: return say(R.string.camera_msg_all_slots)
        ensureSession()
        val c = cursor()
        val clip = newClip()
        val cap = cap()
        take = Take(
            c.recordOrder, cut, clip, File(dir(), ShotSpec.recordingFileName(clip)), joinMode.value,
            targetMs = cut.targetMs - cut.trimHeadMs + c.headMs(joinMode.value),
            stopMs = c.autoStopMs(cut, cap), cap = cap, free = c.slotsLeft,
            speed = speedFactor.value, stretch = stretchFactor,
        )
        _isRecording.value = true
        _tick.value = RecordTick(take!!.targetMs, 0, 1)
        _recordFile.value = take!!.file
    }

    fun stopRecord() {
        if (!isRecording.value) return
        _isRecording.value = false
        _recordFile.value = null
        _tick.value = null
    }

    /** The recorder's events: status ticks the countdown and stops a take at its limit. */
    fun onRecordEvent(event: VideoRecordEvent) {
        val current = take ?: return
        when (event) {
            is VideoRecordEvent.Status -> if (isRecording.value) {
                // The take's length on the timeline: a slow-motion take plays longer than it ran.
                val ms = event.recordingStats.recordedDurationNanos / 1_000_000 * current.speed
                val remaining = current.targetMs - ms
                _tick.value = if (remaining > 0) RecordTick(remaining, 0, 1)
                else RecordTick(0, -remaining, Slots.forRecording(recipe.value, ms, current.cap, current.free))
                if (ms >= current.stopMs) stopRecord()
            }
            is VideoRecordEvent.Finalize -> {
                // The recorder may also end a take on its own, e.g. on an error.
                stopRecord()
                scope.launch {
                    try {
                        finishTake(current)
                    } finally {
                        take = null
                    }
                }
            }
            else -> Unit
        }
    }

    /** Turns the recorded file into the shot's raw clip and puts it in the plan. */
    private suspend fun finishTake(t: Take) {
        val raw = File(t.file.parentFile, ShotSpec.rawFileName(t.clip))
        if (t.stretch > 1) {
            val stretched = runCatching { ffmpegOrThrow(FfmpegCommands.stretch(t.file.path, raw.path, t.stretch)) }
            t.file.delete()
            if (stretched.isFailure) {
                Timber.e(stretched.exceptionOrNull())
                raw.delete()
                return say(R.string.camera_msg_stretch_failed)
            }
        } else {
            withContext(Dispatchers.IO) { t.file.renameTo(raw) }
        }
        val ms = withContext(Dispatchers.IO) { FrameExtractor.clipDurationMs(raw) }
            ?: return say(R.string.camera_msg_open_failed).also { raw.delete() }
        if (ms < t.cut.minUsableMs) {
            raw.delete()
            return say(R.string.camera_msg_too_short, FfmpegCommands.seconds(t.cut.minUsableMs))
        }
        commit(t.order, t.cut, t.clip, raw, ms, cursor().headMs(t.join))
    }

    /** Copies picked clips into the next slots, in the order given. */
    fun importClips(uris: List<Uri>) {
        scope.launch {
            var imported = 0
            for (uri in uris) {
                val cut = currentShot.value
                if (cut == null) {
                    say(R.string.camera_msg_all_slots)
                    break
                }
                ensureSession()
                val order = cursor().recordOrder
                val clip = newClip()
                val raw = File(dir(), ShotSpec.rawFileName(clip))
                val copied = withContext(Dispatchers.IO) { runCatching { ClipImporter.copy(context, uri, raw) } }
                val ms = copied.getOrNull()
                if (ms == null) {
                    Timber.e(copied.exceptionOrNull())
                    raw.delete()
                    say(R.string.camera_msg_open_failed)
                    continue
                }
                if (ms < cut.minUsableMs) {
                    raw.delete()
                    say(R.string.camera_msg_clip_too_short, FfmpegCommands.seconds(cut.minUsableMs))
                    continue
                }
                commit(order, cut, clip, raw, ms, cursor().headMs(false))
                imported++
            }
            if (imported > 0) sayPlural(R.plurals.camera_msg_imported, imported)
        }
    }

    /** Puts a new clip at [order]: a new shot, or a re-take that replaces the shot there. */
    private fun commit(order: Int, cut: ShotCut, clip: String, raw: File, ms: Long, headMs: Long) {
        val old = plan.shot(order)
        val change = if (old != null) {
            SeriesEdits.replace(plan, recipe.value, cut, order, clip, ms, raw.length(), cap()) ?: return
        } else {
            val slots = Slots.forRecording(recipe.value, ms, cap(), cursor().slotsLeft)
            val shot = RecordedShot(order, ms, raw.length(), clip = clip, slots = slots, headMs = headMs)
            SeriesEdits.Change(plan.withShot(shot), order..(order + 1))
        }
        // The replaced take's raw goes; the new clip always has a name of its own.
        old?.let { File(dir(), it.rawName).delete() }
        _editOrder.value = null
        _joinMode.value = false
        joinDecidedFor = null
        apply(change)
        val slots = plan.shot(order)?.slots ?: 1
        if (slots > 1) sayPlural(R.plurals.camera_msg_slots, slots)
        val padMs = MontagePlanner.specs(recipe.value, plan).firstOrNull { it.order == order }?.window?.padMs ?: 0
        if (padMs > 0) sayPlural(R.plurals.camera_msg_frozen, ((padMs + 999) / 1000).toInt())
    }

    /** Saves an edited plan, drops the stale renders and queues the new ones. */
    private fun apply(change: SeriesEdits.Change) {
        plan = change.plan
        planStore.save(dirname, plan)
        ShotWorker.invalidate(context, dir(), dirname, change.stale)
        MontagePlanner.segments(recipe.value, plan, Transcoder.encoder(preferences))
            .filter { segment -> segment.orders.any { it in change.stale } }
            .forEach { ShotWorker.enqueue(context, dirname, it) }
        refresh()
    }

    /** Opens a session for the first take: its directory is named by the time in seconds. */
    private fun ensureSession() {
        if (dirname.isNotEmpty()) return
        dirname = planStore.newDirname()
        preferences.sessionDirname = dirname
        plan = MontagePlan(recipe.value.id, aspect = deviceAspect.id)
        planStore.save(dirname, plan)
        refresh()
    }

    /** The first clip name that no shot, raw or recording in the session uses yet. */
    private fun newClip(): String = generateSequence(1) { it + 1 }.map { it.toString() }.first { clip ->
        plan.shots.none { it.rawName == ShotSpec.rawFileName(clip) } &&
            !File(dir(), ShotSpec.rawFileName(clip)).exists() &&
            !File(dir(), ShotSpec.recordingFileName(clip)).exists()
    }

    /** Re-shoots [order] with the next take; a storyboard pick. */
    fun editShot(order: Int) {
        if (cut(order) == null) return
        _editOrder.value = order
        _inspectOrder.value = null
        say(if (isRecorded(order)) R.string.camera_msg_edit_recorded else R.string.camera_msg_edit_slot, order)
        refresh()
    }

    fun toggleEdit(order: Int) {
        if (editOrder.value != order) return editShot(order)
        _editOrder.value = null
        refresh()
    }

    /** Joins the next take to the shot just recorded, or stops joining. */
    fun toggleJoin(order: Int) {
        val c = cursor()
        if (order != c.recordOrder - 1 || !c.canJoin) return say(R.string.camera_msg_join_only_previous)
        _joinMode.value = !joinMode.value
        joinDecidedFor = c.recordOrder
        refresh()
    }

    fun toggleInspect(order: Int) {
        _inspectOrder.value = if (inspectOrder.value == order) null else order
    }

    fun moveShot(from: Int, to: Int) = apply(SeriesEdits.move(plan, from, to))

    fun deleteShot(order: Int) {
        val shot = plan.shot(order) ?: return
        // Only the last deletion can be undone, so an older deleted raw goes now.
        deleted?.let { File(dir(), it.rawName).delete() }
        deleted = shot.copy(clip = shot.clip ?: shot.order.toString())
        apply(SeriesEdits.delete(plan, order))
    }

    fun undoDelete() {
        val shot = deleted ?: return
        deleted = null
        apply(SeriesEdits.restore(plan, shot.order, shot))
    }

    /** Switches a shot between the recipe's sound and music only. */
    fun toggleSound(order: Int) {
        val mix = cut(order)?.shot?.sound ?: return
        val shot = plan.shot(order) ?: return
        plan = SeriesEdits.toggleSound(plan, order, mix, SoundOverride.effective(mix, shot.sound)).plan
        planStore.save(dirname, plan)
        refresh()
    }
}
