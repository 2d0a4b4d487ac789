/*
 * Shows one series' rendered preview over its shot strip and lets the user edit it. Strip gestures
 * select, reorder, delete and toggle the sound of shots, and the trim view moves the selected
 * shot's cut window. Each edit is handed to PreviewViewModel, whose flows are collected from
 * onCreate; updateShots, showPlaying, loadWaveform and openRecut are the public ways of redrawing
 * from that state. The selected order, the cached shot list and the waveform decoration are shared
 * between methods, and select reads the shot list, so updateShots stores the new list before it
 * reselects. Waveform loads and frame decodes run as jobs that a newer request cancels.
 */
package com.norbero.videshorts.screen.preview

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.ActivityPreviewBinding
import com.norbero.videshorts.extension.isGranted
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.montage.StripTimeline
import com.norbero.videshorts.screen.RecutDialog
import com.norbero.videshorts.screen.StripAdapter
import com.norbero.videshorts.screen.StripTouchCallback
import com.norbero.videshorts.screen.settings.SettingsActivity
import com.norbero.videshorts.service.FramePoint
import com.norbero.videshorts.service.WaveformStore
import com.norbero.videshorts.view.WaveformDecoration
import com.norbero.videshorts.view.WindowTrimView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The preview and edit screen of one series (the "dirname" extra): the rendered video over the
 * shot strip, the selected shot's cut window and the neighbour frames at its edges.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PreviewActivity : Hilt_PreviewActivity() {

    /**
     * Read only by loadWaveform, which asks it for the current recipe's waveform.
     */
    @Inject
    lateinit var waveforms: WaveformStore

    /**
     * Assigned in onCreate; every method that draws must run after it.
     */
    lateinit var binding: ActivityPreviewBinding
    /**
     * Built on first access from the store, factory and extras producers given here.
     */
    val viewModel: PreviewViewModel by ViewModelLazy(
        PreviewViewModel::class,
        PreviewViewModelStoreProducer(this),
        PreviewViewModelFactoryProducer(this),
        PreviewCreationExtrasProducer(null, this),
    )

    /**
     * Its cells come from viewModel.cells(), and highlightedOrder marks the selected shot.
     */
    private val adapter = StripAdapter()
    /**
     * Draws the waveform, beats and playhead under the strip; its timeline maps milliseconds to
     * cells.
     */
    private val waveform = WaveformDecoration()
    /**
     * The recipe whose waveform was last requested; loadWaveform uses it to fetch each recipe's
     * waveform once, however often it is called.
     */
    private var waveformRecipeId: String? = null
    /**
     * Cancelled when another recipe's waveform is requested, so a slow load can't overwrite a
     * newer one.
     */
    private var waveformJob: Job? = null
    /**
     * The decode behind the edge frames; showEdge cancels it before starting the next.
     */
    private var frameJob: Job? = null
    /**
     * The list last passed to updateShots; selectedShot searches it by order.
     */
    private var shots: List<ShotItem> = emptyList()
    /** The shot whose window the trim view shows. */
    private var selected: Int? = null

    /**
     * The selection is read when the result arrives. A cancelled pick (null uri) or no selected
     * shot does nothing.
     */
    private val pickClip = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val order = selected
        if (uri != null && order != null) viewModel.replace(order, uri)
    }

    /**
     * A null uri means the picker was cancelled, and the narration stays as it is.
     */
    private val pickNarration = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.setNarration(uri)
    }

    /** The settings screen recuts to a picked track and answers with the new project's dirname. */
    private val recutOwnTrack = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) result.data?.getStringExtra("dirname")?.let(::openRecut)
    }

    /**
     * Wires the strip, trim view and buttons to the view model, then starts one collector per
     * flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val panel = binding.panel

        // Set before any updateShots call, because StripTimeline is built from this slot width.
        adapter.slotPx = resources.getDimensionPixelSize(R.dimen.slot_size)
        panel.rvShots.adapter = adapter
        panel.rvShots.addItemDecoration(waveform)
        // A cell tap makes its order the selection and loads its window into the trim view.
        adapter.onCellClick = { cell -> select(cell.order) }
        // Dragging and swiping are off while the view model is busy. Only shot cells yield a drop
        // order, and other cells give null. A tap deletes the shot.
        ItemTouchHelper(
            StripTouchCallback(
                adapter = adapter,
                enabled = { !viewModel.busy.value },
                // Only the selected shot swipes, which toggles its sound.
                canSwipe = { order -> order == selected },
                dropOrder = { cell -> cell.order.takeIf { cell.kind == StripCell.Kind.SHOT } },
                onMove = { from, to -> viewModel.move(from, to) },
                onSwipe = { order -> viewModel.toggleSound(order) },
                onTap = ::delete,
            )
        ).attachToRecyclerView(panel.rvShots)

        // While dragging, only the edge frames follow the window; nothing is saved until release.
        panel.trim.onDrag = { startMs -> showEdge(startMs) }
        // Switching edges redraws the frames for the stored start of the selected shot.
        panel.trim.onEdgeChanged = { selectedShot()?.let { showEdge(it.startMs) } }
        // A movable shot saves the new start only if it changed. A shot that can't move gets its
        // stored window shown again, which undoes the drag on screen.
        panel.trim.onRelease = { startMs ->
            val shot = selectedShot()
            if (shot != null && shot.movable && startMs != shot.startMs) viewModel.moveWindow(shot.order, startMs)
            if (shot != null && !shot.movable) panel.trim.show(shot.file, shot.startMs, shot.durationMs, shot.maxStartMs, shot.padMs)
        }
        // The box shows the match cut locked; a click flips it.
        panel.cbLock.setOnClickListener { selected?.let { viewModel.setUnlocked(it, !panel.cbLock.isChecked) } }
        // Does nothing until a shot is selected, since the picked clip replaces that shot.
        panel.btnReplace.setOnClickListener {
            if (selected == null) return@setOnClickListener
            toast(getString(R.string.preview_pick_hint))
            pickClip.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
        }
        // Exports only the selected shot, after the storage check.
        panel.btnExport.setOnClickListener { selected?.let { if (canSaveToGallery()) viewModel.exportShot(it) } }

        // Each flow gets its own coroutine in lifecycleScope, so all collection stops when the
        // activity is destroyed.
        lifecycleScope.launch { viewModel.state.collect(PreviewStateCollector(this@PreviewActivity)) }
        lifecycleScope.launch { viewModel.busy.collect(PreviewBusyCollector(this@PreviewActivity)) }
        // Nulls, which mean nothing is playing, are filtered out before the collector sees them.
        lifecycleScope.launch { viewModel.playbackMs.filterNotNull().collect(PreviewPlayingCollector(this@PreviewActivity)) }
        lifecycleScope.launch { viewModel.recut.collect(PreviewRecutCollector(this@PreviewActivity)) }
        lifecycleScope.launch { viewModel.shots.collect(PreviewShotsCollector(this@PreviewActivity)) }
        lifecycleScope.launch { viewModel.message.collect(PreviewToastCollector(this@PreviewActivity)) }
    }

    /** Loads the music's waveform under the strip, once per recipe. */
    fun loadWaveform() {
        // Without a recipe no waveform is loaded and the id is left as it was.
        val recipe = viewModel.recipe ?: return
        if (waveformRecipeId == recipe.id) return
        waveformRecipeId = recipe.id
        // Clears the old recipe's waveform so it isn't drawn under the new strip while the load
        // runs.
        waveform.waveform = null
        waveformJob?.cancel()
        waveformJob = lifecycleScope.launch {
            val wf = waveforms.get(recipe)
            waveform.waveform = wf
            // Without a waveform the track length is 0.
            waveform.trackMs = wf?.durationMs ?: 0L
            binding.panel.rvShots.invalidateItemDecorations()
        }
    }

    /**
     * Rebuilds the strip, its timeline and the selection after the view model publishes new shots.
     */
    fun updateShots(value: List<ShotItem>) {
        shots = value
        // The cells come from the view model's current plan, not from value.
        val cells = viewModel.cells()
        adapter.cells = cells
        viewModel.recipe?.let { recipe ->
            waveform.musicStartMs = recipe.music.startMs
            waveform.beatMs = recipe.music.beatMs
            waveform.beatsPerBar = recipe.music.beatsPerBar
        }
        // The timeline must be rebuilt whenever the cells change, and the invalidate makes the
        // decoration redraw with it.
        waveform.timeline = StripTimeline(cells, adapter.slotPx)
        binding.panel.rvShots.invalidateItemDecorations()
        // The selection stays on its order while that shot exists.
        select(selected?.takeIf { order -> value.any { it.order == order } } ?: value.firstOrNull()?.order)
    }

    /**
     * The playing cell is the one whose startMs to endMs range holds position, with the end
     * excluded. With cells 0–2000 and 2000–4500, position 2000 marks the second cell, and a
     * position past every cell marks none.
     */
    fun showPlaying(position: Long) {
        waveform.playheadMs = position
        adapter.setPlaying(adapter.cells.firstOrNull { position >= it.startMs && position < it.endMs }?.order)
        binding.panel.rvShots.invalidateItemDecorations()
    }

    /** Opens the preview of the project a recut made, in place of this one. */
    fun openRecut(path: String) {
        // The new project opens and this screen finishes, so going back doesn't return to the old
        // project.
        startActivity(Intent(this, PreviewActivity::class.java).putExtra("dirname", path))
        finish()
    }

    /**
     * Null when nothing is selected or the selected order no longer exists.
     */
    private fun selectedShot(): ShotItem? = shots.firstOrNull { it.order == selected }

    /**
     * Selection and highlight change even for an order with no shot. In that case the trim view
     * and labels keep their last content.
     */
    private fun select(order: Int?) {
        selected = order
        adapter.highlightedOrder = order
        // A full refresh, because both the old and the new highlighted cell must redraw.
        adapter.notifyDataSetChanged()
        val shot = selectedShot() ?: return
        val panel = binding.panel
        panel.trim.show(shot.file, shot.startMs, shot.durationMs, shot.maxStartMs, shot.padMs)
        // Padding wins over the lock, and the lock wins over the range. A movable 2000 ms window
        // at 1500 ms shows 1500 to 3500 ms as seconds.
        panel.tvWindow.text = when {
            shot.padMs > 0 -> getString(R.string.preview_window_frozen, FfmpegCommands.seconds(shot.padMs))
            !shot.movable -> getString(R.string.preview_window_locked)
            else -> getString(R.string.preview_window,
                FfmpegCommands.seconds(shot.startMs), FfmpegCommands.seconds(shot.startMs + shot.durationMs))
        }
        // Only a match cut of the recipe can be unlocked; it is locked while the shot can't move.
        panel.cbLock.isEnabled = shot.anchoredByRecipe
        // Checked means locked, so a recipe anchor the user unlocked (movable) shows unchecked.
        panel.cbLock.isChecked = shot.anchoredByRecipe && !shot.movable
        showEdge(shot.startMs)
    }

    /** The selected shot's frame at the trim view's edge for a window from [startMs], beside the neighbour's. */
    private fun showEdge(startMs: Long) {
        // Places the selected shot's frame at the trim view's current edge beside the adjacent
        // frame of the neighbouring shot.
        val shot = selectedShot() ?: return
        val compare = binding.flCompare
        val start = binding.panel.trim.edge == WindowTrimView.Edge.START
        // The end edge uses the window's last millisecond: start 1000 with duration 2000 gives
        // 2999. coerceAtLeast keeps a zero-length window at 0 from going negative.
        val point = FramePoint(shot.file, if (start) startMs else (startMs + shot.durationMs - 1).coerceAtLeast(0))
        // The start edge is compared with the previous shot's last frame and the end edge with the
        // next shot's first. The first and last shots have no neighbour there.
        val neighbour = if (start) shot.prevEnd else shot.nextStart
        val edge = getString(if (start) R.string.preview_edge_start else R.string.preview_edge_end)
        compare.tvCompare.text = if (neighbour != null) {
            getString(R.string.preview_compare_neighbor, edge,
                getString(if (start) R.string.preview_neighbor_end else R.string.preview_neighbor_start))
        } else {
            getString(R.string.preview_compare_alone, edge)
        }
        // A newer edge replaces a decode still running.
        frameJob?.cancel()
        // The own frame is shown first. The neighbour is decoded on IO, and a null neighbour
        // clears the image.
        frameJob = lifecycleScope.launch {
            showFrame(point)
            compare.ivNeighbor.setImageBitmap(neighbour?.let { withContext(Dispatchers.IO) { loadFrame(it) } })
        }
    }

    /**
     * If the view model refuses (the last shot or an unknown order), the refresh puts the swiped
     * or tapped cell back. Otherwise a long snackbar offers undo.
     */
    private fun delete(order: Int) {
        if (!viewModel.delete(order)) {
            adapter.notifyDataSetChanged()
            return
        }
        Snackbar.make(binding.root, getString(R.string.preview_shot_deleted, order), BaseTransientBottomBar.LENGTH_LONG)
            .setAction(R.string.preview_undo) { viewModel.undoDelete() }
            .show()
    }

    /** Before Q the gallery is the public folder, which needs the storage permission. */
    private fun canSaveToGallery(): Boolean {
        // Q is API 29. From Q on no permission is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            toast(getString(R.string.preview_no_storage))
            return false
        }
        return true
    }

    /**
     * Cancellation is rethrown so leaving the screen mid-save shows no failure toast. Any other
     * error is logged and reported.
     */
    private fun save(file: File) {
        if (!canSaveToGallery()) return
        lifecycleScope.launch {
            val saved = try {
                saveToGallery(file)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e)
                false
            }
            toast(getString(if (saved) R.string.preview_saved else R.string.preview_save_failed))
        }
    }

    private fun share(file: File) {
        // The authority must match the FileProvider the app declares, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.file_provider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, null))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_preview, menu)
        return true
    }

    /**
     * Save and share need a finished render; export, narration and recut need the view model idle.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val ready = viewModel.state.value is PreviewState.Ready
        val idle = !viewModel.busy.value
        menu.findItem(R.id.action_save)?.isEnabled = ready
        menu.findItem(R.id.action_share)?.isEnabled = ready
        menu.findItem(R.id.action_export_all)?.isEnabled = idle
        menu.findItem(R.id.action_narration)?.isEnabled = idle
        menu.findItem(R.id.action_recut)?.isEnabled = idle
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Save and share do nothing unless the state is Ready, even if the menu shows them enabled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val ready = viewModel.state.value as? PreviewState.Ready
        when (item.itemId) {
            R.id.action_save -> ready?.let { save(it.file) }
            R.id.action_share -> ready?.let { share(it.file) }
            R.id.action_export_all -> if (canSaveToGallery()) viewModel.exportAll()
            // The dialog's pick action opens the audio picker, whose result goes to setNarration.
            R.id.action_narration -> NarrationDialog(this, layoutInflater, viewModel).show { pickNarration.launch("audio/*") }
            // A recipe target recuts inside the view model. Choosing the own track opens settings
            // with this dirname, and the answer comes back through recutOwnTrack.
            R.id.action_recut -> RecutDialog.show(
                context = this,
                title = getString(R.string.recut_title),
                recipes = viewModel.recutTargets,
                currentId = viewModel.plan.recipeId,
                onOwnTrack = {
                    recutOwnTrack.launch(Intent(this, SettingsActivity::class.java).putExtra("recut_dirname", viewModel.dirname))
                },
                onRecipe = { viewModel.recut(it) },
            )
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item reports the event as consumed.
        return true
    }
}
