/*
 * Holds the editable plan of one series and turns each edit into a new plan that is saved on IO
 * and then rendered again. Edits replace plan at once, so a later edit builds on it, and then go
 * through commit or renderAfter, which persist the change and drop stale shot renders before
 * calling render. render republishes the shot items derived from recipe and plan, then restarts
 * the video assembly whose progress feeds state. busy covers the long jobs (replace, export,
 * recut); message carries texts built against an Activity, and recut names the project a recut
 * made.
 */
package com.norbero.videshorts.screen.preview

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.MontagePlan
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.MontagePlanner
import com.norbero.videshorts.montage.MontageRules
import com.norbero.videshorts.montage.Narration
import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.montage.SeriesEdits
import com.norbero.videshorts.montage.ShotSpec
import com.norbero.videshorts.montage.Slots
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.montage.StripLayout
import com.norbero.videshorts.montage.WindowPlanner
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeRepository
import com.norbero.videshorts.screen.recutErrorText
import com.norbero.videshorts.screen.recutStatsText
import com.norbero.videshorts.screen.soundToggledText
import com.norbero.videshorts.screen.tooShortText
import com.norbero.videshorts.service.FramePoint
import com.norbero.videshorts.service.SessionRecutter
import com.norbero.videshorts.service.ShotWorker
import com.norbero.videshorts.service.VideoWorker
import com.norbero.videshorts.service.ffmpegOrThrow
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The preview of one series (the "dirname" extra): renders the final video and applies the
 * edits of the strip, the trim window, the narration and the recut to the saved plan, rendering
 * again after each.
 */
@HiltViewModel
class PreviewViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val planStore: MontagePlanStore,
    private val recipes: RecipeRepository,
    private val preferences: Preferences,
    private val recutter: SessionRecutter,
    handle: SavedStateHandle,
) : ViewModel() {

    /**
     * Throws if the extra is missing, so the screen can't exist without a series.
     */
    val dirname: String = checkNotNull(handle["dirname"])

    /** The live plan; every edit replaces it and saves it. A missing plan renders as an error. */
    var plan: MontagePlan = planStore.load(dirname) ?: MontagePlan(recipeId = "")

    /**
     * Internal, so code in this module can write the state while the screen only reads state.
     */
    internal val _state = MutableStateFlow<PreviewState>(PreviewState.Loading)
    val state: StateFlow<PreviewState> = _state

    /**
     * Set during replace, export and recut; the screen disables strip gestures and some menu items
     * while it is true.
     */
    val busy = MutableStateFlow(false)
    val shots = MutableStateFlow<List<ShotItem>>(emptyList())
    /**
     * Starts from the saved plan and is updated each time the plan's narration changes.
     */
    val narration = MutableStateFlow(plan.narration)
    /** Set by the player while it plays; null when nothing plays. */
    val playbackMs = MutableStateFlow<Long?>(null)
    /** Dirname of a new project made by a recut, to open. */
    val recut = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Each message is a function of an Activity so its text is resolved with that activity's
     * resources. tell uses tryEmit, which never suspends and relies on this 8-slot buffer.
     */
    val message = MutableSharedFlow<(Activity) -> CharSequence>(extraBufferCapacity = 8)

    /** The shot deleted last, for undo. */
    private var deleted: RecordedShot? = null
    /**
     * Kept so a new render can cancel the old one.
     */
    private var renderJob: Job? = null

    /**
     * Looked up again on each access from plan.recipeId. It is null for the empty id of a missing
     * plan or for a recipe that isn't installed.
     */
    val recipe: Recipe? get() = recipes.byId(plan.recipeId)
    val recutTargets: List<Recipe> get() = recipes.recutTargets

    /**
     * The first render starts when the view model is created, before the screen asks for anything.
     */
    init {
        render()
    }

    private fun tell(text: (Activity) -> CharSequence) {
        message.tryEmit(text)
    }

    /** Starts the render of the current plan; its outcome becomes [state]. */
    fun render() {
        // The strip updates from the new plan at once, while the video renders.
        shots.value = items()
        // Cancelling the previous render keeps its late result from overwriting the state of a
        // newer plan.
        renderJob?.cancel()
        _state.value = PreviewState.Loading
        renderJob = viewModelScope.launch {
            try {
                // Assembly progress goes to the collector. A failure other than cancellation turns
                // the state into Error, and cancellation is rethrown so the replacing render owns
                // the state.
                VideoWorker.launch(context, dirname).collect(AssemblyStateCollector(this@PreviewViewModel))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                _state.value = PreviewState.Error
            }
        }
    }

    /**
     * 0 when there is no recipe.
     */
    fun montageMs(): Long =
        recipe?.let { MontagePlanner.montageDurationMs(MontagePlanner.specs(it, plan)) } ?: 0L

    /** The strip's shot cells. */
    fun cells(): List<StripCell> {
        // next and slotsLeft of 0, and keeping only shot cells, leave just the recorded shots in
        // the strip.
        val recipe = recipe ?: return emptyList()
        return StripLayout.cells(recipe, plan, planStore.sessionDir(dirname), next = 0, slotsLeft = 0)
            .filter { it.kind == StripCell.Kind.SHOT }
    }

    /**
     * Builds one ShotItem per planned shot. The neighbours are the specs before and after it in
     * plan order.
     */
    private fun items(): List<ShotItem> {
        val recipe = recipe ?: return emptyList()
        val dir = planStore.sessionDir(dirname)
        // Indexed by order minus one, so anchoredByRecipe is the recipe's own lock at that
        // position, whatever the user unlocked.
        val cuts = MontageRules.resolve(recipe.shots)
        val specs = MontagePlanner.specs(recipe, plan)
        return specs.mapIndexed { i, spec ->
            val prev = specs.getOrNull(i - 1)
            val next = specs.getOrNull(i + 1)
            ShotItem(
                order = spec.order,
                hint = spec.cut.shot.hint,
                type = spec.cut.shot.type,
                movable = spec.cut.movable,
                anchoredByRecipe = cuts.getOrNull(spec.order - 1)?.movable == false,
                startMs = spec.window.startMs,
                maxStartMs = WindowPlanner.maxStartMs(spec.cut, spec.recorded.recordedMs).coerceAtLeast(0),
                durationMs = spec.window.durationMs,
                file = File(dir, spec.rawName),
                prevEnd = prev?.let { FramePoint(File(dir, it.rawName), (it.window.endMs - 1).coerceAtLeast(0)) },
                nextStart = next?.let { FramePoint(File(dir, it.rawName), it.window.startMs) },
                recordedSlots = spec.recorded.slots,
                transition = spec.cut.transition,
                soundOriginal = spec.sound.original,
                padMs = spec.window.padMs,
            )
        }
    }

    /** Saves [change] as the plan, drops the shots it makes stale and renders again. */
    private fun commit(change: SeriesEdits.Change) {
        // The plan is replaced synchronously. The file work runs on IO before the render starts.
        plan = change.plan
        viewModelScope.launch {
            withContext(Dispatchers.IO) { applyChange(change) }
            render()
        }
    }

    fun move(from: Int, to: Int) = commit(SeriesEdits.move(plan, from, to))

    fun delete(order: Int): Boolean {
        // The only shot can't be deleted. The false result lets the screen restore the cell.
        if (plan.shots.size <= 1) {
            tell { it.getString(R.string.preview_last_shot) }
            return false
        }
        // Only the latest deletion is kept, so undo restores only the shot deleted last. An
        // unknown order returns false and keeps the earlier one.
        deleted = plan.shot(order) ?: return false
        commit(SeriesEdits.delete(plan, order))
        return true
    }

    fun undoDelete() {
        val shot = deleted ?: return
        deleted = null
        // Puts the shot back at its recorded order, and the undo is used up.
        commit(SeriesEdits.restore(plan, shot.order, shot))
    }

    fun toggleSound(order: Int) {
        // The new level is computed from the recipe shot's default sound and its current sound. An
        // order without a spec does nothing.
        val spec = recipe?.let { MontagePlanner.specs(it, plan) }?.firstOrNull { it.order == order } ?: return
        val sound = SeriesEdits.toggleSound(plan, order, spec.cut.shot.sound, spec.sound)
        tell { it.soundToggledText(order, sound.level) }
        // Only this shot's range is marked stale.
        commit(SeriesEdits.Change(sound.plan, order..order))
    }

    /** Cuts the shot at [order] from [startMs] of its recording. */
    fun moveWindow(order: Int, startMs: Long) {
        // Saved through renderAfter, which invalidates just this shot.
        plan = plan.withManualStart(order, startMs)
        renderAfter(order) { saveWindow() }
    }

    /** Frees the shot at [order] from its match cut, or locks it again. */
    fun setUnlocked(order: Int, unlocked: Boolean) {
        plan = plan.withUnlocked(order, unlocked)
        tell { it.getString(if (unlocked) R.string.preview_unlocked else R.string.preview_relocked, order) }
        renderAfter(order) { saveUnlocked() }
    }

    /** Saves the plan with [save], drops the shot at [order]'s stale renders and renders again. */
    private fun renderAfter(order: Int, save: suspend () -> Unit) {
        // Saving and invalidating run on IO, and the render starts after both.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                save()
                ShotWorker.invalidate(context, planStore.sessionDir(dirname), dirname, order..order)
            }
            render()
        }
    }

    /** Replaces the take of the shot at [order] with the clip at [uri]. */
    fun replace(order: Int, uri: Uri) {
        // Does nothing without a recipe, a recorded shot at order, or a planned cut for it.
        val recipe = recipe ?: return
        val previous = plan.shot(order) ?: return
        val cut = MontagePlanner.specs(recipe, plan).firstOrNull { it.order == order }?.cut ?: return
        val dir = planStore.sessionDir(dirname)
        // A fresh name, so the take in use stays until the new one is in place.
        val clip = "r${System.currentTimeMillis()}"
        val raw = File(dir, ShotSpec.rawFileName(clip))
        // Set before the coroutine starts so the screen locks immediately.
        busy.value = true
        viewModelScope.launch {
            try {
                // copyClip returns the clip's recorded length, which SeriesEdits.replace checks
                // against the cut.
                val recordedMs = withContext(Dispatchers.IO) { copyClip(uri, raw) }
                val cap = Slots.cap(recipe, Slots.setting(preferences.maxSlots))
                val change = SeriesEdits.replace(plan, recipe, cut, order, clip, recordedMs, raw.length(), cap)
                // Null means the clip is too short for the cut: the copy is deleted and the plan
                // stays unchanged.
                if (change == null) {
                    deleteFile(raw)
                    tell { it.tooShortText(cut) }
                    return@launch
                }
                plan = change.plan
                // The old take is cleaned up only after the plan points to the new one.
                withContext(Dispatchers.IO) { cleanupReplacedShot(dir, previous, change, raw) }
                // Tells the user when the new window needed padding.
                val padded = MontagePlanner.specs(recipe, plan).firstOrNull { it.order == order }?.window?.padded == true
                tell { it.getString(if (padded) R.string.preview_replaced_padded else R.string.preview_replaced, order) }
                render()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                // The copied clip is deleted and the exception's message is shown.
                deleteFile(raw)
                tell { it.getString(R.string.preview_replace_failed, e.message) }
            } finally {
                // Cleared on every exit, including the too-short return.
                busy.value = false
            }
        }
    }

    /** Cuts the shot at [order] to its window, with its own sound, and saves it to the gallery. */
    private suspend fun export(spec: ShotSpec) {
        // The cut goes to a per-order file in the cache, which is deleted whether or not the
        // export succeeds. A raw take without audio exports without sound.
        val raw = File(planStore.sessionDir(dirname), spec.rawName)
        val tmp = File(context.cacheDir, "export_${spec.order}.mp4")
        withContext(Dispatchers.IO) {
            try {
                ffmpegOrThrow(FfmpegCommands.exportWindow(raw.path, tmp.path, spec, withAudio = hasAudio(raw)))
                exportToGallery(tmp, spec.order)
            } finally {
                deleteFile(tmp)
            }
        }
    }

    /**
     * Without a recipe nothing runs and busy stays false. The specs are taken from the plan at the
     * time of the call.
     */
    private fun exporting(block: suspend (List<ShotSpec>) -> Unit) {
        val specs = recipe?.let { MontagePlanner.specs(it, plan) } ?: return
        busy.value = true
        viewModelScope.launch {
            try {
                block(specs)
            } finally {
                busy.value = false
            }
        }
    }

    /**
     * An order missing from the specs ends the export quietly.
     */
    fun exportShot(order: Int) = exporting { specs ->
        val spec = specs.firstOrNull { it.order == order } ?: return@exporting
        try {
            export(spec)
            tell { it.getString(R.string.preview_exported_one, order) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e)
            tell { it.getString(R.string.preview_export_failed) }
        }
    }

    /**
     * One failed shot doesn't stop the rest. With 5 shots and 3 saved, the partial message reads 3
     * of 5.
     */
    fun exportAll() = exporting { specs ->
        tell { it.resources.getQuantityString(R.plurals.preview_exporting, specs.size, specs.size) }
        var saved = 0
        for (spec in specs) {
            try {
                export(spec)
                saved++
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        tell {
            // With no specs, saved 0 equals size 0, so the first branch is chosen.
            when (saved) {
                specs.size -> it.resources.getQuantityString(R.plurals.preview_exported, saved, saved)
                0 -> it.getString(R.string.preview_export_failed)
                else -> it.getString(R.string.preview_export_failed_partial, saved, specs.size)
            }
        }
    }

    /** Lays the audio at [uri] over the montage, in place of any narration. */
    fun setNarration(uri: Uri) {
        // The old narration is captured before the coroutine so its settings carry over.
        val dir = planStore.sessionDir(dirname)
        val old = plan.narration
        // A fresh name: a failed pick must not overwrite the narration in use.
        val clip = "narration_${System.currentTimeMillis()}"
        viewModelScope.launch {
            try {
                // If the copy fails, the plan and the narration in use are left as they were.
                withContext(Dispatchers.IO) { setNarrationCopy(dir, uri, File(dir, clip)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                tell { it.getString(R.string.preview_narration_add_failed) }
                return@launch
            }
            // An existing narration keeps its volume, ducking and start with the new clip;
            // otherwise a default Narration is made.
            plan = plan.withNarration(old?.copy(clip = clip) ?: Narration(clip))
            narration.value = plan.narration
            // The old file is cleaned up only after the plan points to the new clip.
            withContext(Dispatchers.IO) { setNarrationCleanup(old?.clip, clip, dir) }
            tell { it.getString(R.string.preview_narration_added) }
            render()
        }
    }

    /**
     * Null arguments keep their current values, so passing only volume = 0.5 changes just the
     * volume. Without a narration nothing happens.
     */
    fun updateNarration(volume: Float? = null, duckMusic: Float? = null, startMs: Long? = null) {
        val current = plan.narration ?: return
        plan = plan.withNarration(current.copy(
            volume = volume ?: current.volume,
            duckMusic = duckMusic ?: current.duckMusic,
            startMs = startMs ?: current.startMs,
        ))
        narration.value = plan.narration
        viewModelScope.launch {
            // Saved on IO before the render, so the render sees the new settings.
            withContext(Dispatchers.IO) { NarrationSaver(this@PreviewViewModel).save() }
            render()
        }
    }

    /**
     * The plan and flow drop the narration at once; its file is removed on IO before the render.
     */
    fun removeNarration() {
        val current = plan.narration ?: return
        plan = plan.withNarration(null)
        narration.value = null
        viewModelScope.launch {
            withContext(Dispatchers.IO) { removeNarrationFile(current) }
            tell { it.getString(R.string.preview_narration_removed) }
            render()
        }
    }

    /** Plans the same takes against [target] as a new project, which [recut] then names. */
    fun recut(target: Recipe) {
        // The current project stays untouched. The new project's dirname is emitted on recut for
        // the screen to open.
        busy.value = true
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { recutter.recut(dirname, target) }
                tell { it.getString(R.string.recut_done, it.recutStatsText(result.stats)) }
                // With one buffer slot, this emit doesn't wait while the slot is free.
                recut.emit(result.dirname)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                tell { it.getString(R.string.recut_failed, it.recutErrorText(e)) }
            } finally {
                busy.value = false
            }
        }
    }
}
