/*
 * Hosts the camera screen's recording controls: the shutter, a gallery import button, a last-shot
 * thumbnail that opens the preview, and a horizontal strip of shot cells drawn over a music
 * waveform. User input is forwarded to the ShortsController held by the activity-scoped
 * MainViewModel, and the controller's flows are collected in the view lifecycle and rendered by
 * updateShutter, updateStrip and updateThumb. Strip rebuilds are posted to the RecyclerView so
 * they run after the current layout pass. The shutter's touch handling keeps one press's state in
 * private fields and publishes the drag distance through the view model's zoomTouch.
 */
package com.norbero.videshorts.screen.main

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.norbero.videshorts.BuildConfig
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.FragmentControlsBinding
import com.norbero.videshorts.extension.marginSystemBars
import com.norbero.videshorts.extension.padSystemBars
import com.norbero.videshorts.montage.StripCell
import com.norbero.videshorts.montage.StripTimeline
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.screen.StripAdapter
import com.norbero.videshorts.screen.StripTouchCallback
import com.norbero.videshorts.screen.preview.PreviewActivity
import com.norbero.videshorts.service.ShortsController
import com.norbero.videshorts.service.WaveformStore
import com.norbero.videshorts.view.WaveformDecoration
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerColorDrawable
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Hilt generates Hilt_ControlsFragment as the injecting base class, with the annotation argument
 * naming the real superclass; waveforms is only usable once that base has injected it during
 * attach.
 */
@AndroidEntryPoint(Fragment::class)
class ControlsFragment : Hilt_ControlsFragment() {

    private lateinit var binding: FragmentControlsBinding
    private val viewModel: MainViewModel by activityViewModels()
    /**
     * Read through the view model on every access; because the view model is activity-scoped,
     * other screens of the same activity share this controller.
     */
    private val controller: ShortsController get() = viewModel.controller

    @Inject
    lateinit var waveforms: WaveformStore

    private val adapter = StripAdapter()
    private val waveform = WaveformDecoration()
    /**
     * Id of the recipe whose waveform was last requested, compared when a load finishes so a
     * result for a recipe no longer shown is dropped.
     */
    private var waveformRecipeId: String? = null
    private var waveformJob: Job? = null
    /**
     * These fields describe a single shutter press from ACTION_DOWN to ACTION_UP or ACTION_CANCEL;
     * shutterPointer is -1 while no pointer is tracked.
     */
    private var shutterDownMs = 0L
    private var shutterZoomed = false
    private var shutterStarted = false
    private var shutterAnchorY = 0f
    private var shutterPointer = -1

    /**
     * Registered at construction, as the Activity Result API requires before the fragment is
     * started; the picker caps the selection at REQ_MAX_PICK and returns an empty list on cancel,
     * which imports nothing.
     */
    private val pickClips = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(REQ_MAX_PICK)
    ) { uris ->
        if (uris.isNotEmpty()) controller.importClips(uris)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentControlsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // System bars sit at the bottom in portrait and on the side in landscape, so the control
        // bar is padded on that edge and the strip is inset left and right only in landscape.
        val landscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding.flBar.padSystemBars(
            bottom = !landscape,
            right = landscape,
        )
        binding.rvThumbs.marginSystemBars(left = landscape, right = landscape)

        // The slot size must be set before cells are bound; the same value later feeds
        // StripTimeline so the waveform lines up with the cells.
        adapter.slotPx = resources.getDimensionPixelSize(R.dimen.slot_size)
        binding.rvThumbs.adapter = adapter
        binding.rvThumbs.addItemDecoration(waveform)

        // Only the shot immediately before the next-to-record order toggles join mode: with
        // nextRecordOrder() at 4, tapping shot 3 toggles join, while tapping shot 2 or any
        // non-SHOT cell toggles inspection.
        adapter.onCellClick = { cell ->
            if (
                cell.kind == StripCell.Kind.SHOT && cell.order == controller.nextRecordOrder() - 1
            ) {
                controller.toggleJoin(cell.order)
            } else {
                controller.toggleInspect(cell.order)
            }
        }
        adapter.onCellDoubleClick = { cell -> controller.toggleEdit(cell.order) }

        // Drag and swipe are disabled while recording, a swipe toggles sound only on the cell
        // being edited, and a drop target with order 0 or below maps to null.
        ItemTouchHelper(
            StripTouchCallback(
                adapter = adapter,
                enabled = { !controller.isRecording.value },
                canSwipe = { order -> controller.editOrder.value == order },
                dropOrder = { cell -> cell.order.takeIf { it > 0 } },
                onMove = { from, to -> controller.moveShot(from, to) },
                onSwipe = { order -> controller.toggleSound(order) },
                onTap = { order ->
                    val view = view
                    controller.deleteShot(order)
                    if (view != null) {
                        // The snackbar is shown only if the fragment still had a view when the tap
                        // arrived; its undo action calls undoDelete on the controller.
                        Snackbar.make(
                            binding.root,
                            getString(R.string.camera_shot_deleted, order),
                            BaseTransientBottomBar.LENGTH_LONG,
                        ).setAction(R.string.camera_undo) { controller.undoDelete() }.show()
                    }
                },
            )
        ).attachToRecyclerView(binding.rvThumbs)

        // Recording is stopped before the gap check; if any orders are missing, they are listed in
        // a snackbar and the preview is not opened.
        binding.ivThumb.setOnClickListener {
            val ctx = requireContext()
            controller.stopRecord()
            val gaps = controller.gaps()
            if (gaps.isNotEmpty()) {
                Snackbar.make(
                    binding.root,
                    getString(R.string.camera_fill_gaps, gaps.joinToString(", ")),
                    BaseTransientBottomBar.LENGTH_LONG,
                ).show()
                return@setOnClickListener
            }
            ctx.startActivity(
                Intent(ctx, PreviewActivity::class.java)
                    .putExtras(bundleOf("dirname" to controller.dirname))
            )
        }

        binding.btnShutter.setOnClickListener { controller.toggleRecord() }
        // hold-to-record with drag-up zoom, see onShutterTouch
        binding.btnShutter.setOnTouchListener { _, event -> onShutterTouch(event) }
        // Importing is refused while recording.
        binding.btnGallery.setOnClickListener {
            if (controller.isRecording.value) return@setOnClickListener
            pickClips.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
            )
        }

        // debug-only hook: imports clips passed as comma-separated URIs in the launch intent
        if (BuildConfig.DEBUG) {
            // The extra is removed after the first read so a later view creation in the same
            // activity does not import the same clips again.
            requireActivity().intent?.getStringExtra("import_uris")?.let { joined ->
                requireActivity().intent.removeExtra("import_uris")
                controller.importClips(
                    joined.split(',').filter { it.isNotBlank() }.map(Uri::parse)
                )
            }
        }

        // Emits once both flows have a value and again on every change; the shutter only needs to
        // know whether a current shot exists, not which one.
        viewLifecycleOwner.lifecycleScope.launch {
            controller.isRecording
                .combine(controller.currentShot) { rec, shot -> rec to (shot != null) }
                .collect { (rec, hasShot) -> updateShutter(rec, hasShot) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The planVersion value is discarded; it is combined only so that a change to it
            // triggers another strip rebuild.
            combine(
                controller.recipe,
                controller.recordPosition,
                controller.editOrder,
                controller.joinMode,
                controller.planVersion,
            ) { r, pos, edit, join, _ -> Triple(r, pos, edit to join) }
                .collect { (recipe, position, ej) ->
                    // defer the strip rebuild (View.post) until the current layout pass completes
                    binding.rvThumbs.post { updateStrip(recipe, ej.first, ej.second) }
                    // Runs immediately, unlike the posted strip rebuild.
                    updateThumb(position)
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            controller.inspectOrder.collect { inspected ->
                // applied after the current layout pass as well
                binding.rvThumbs.post {
                    // The posted block can run after the view is destroyed, when binding no longer
                    // belongs to a live view.
                    if (view == null) return@post
                    adapter.inspectedOrder = inspected
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Shutter gestures. A press on an idle shutter starts recording; releasing after a
    // long hold stops it again, a quick tap leaves it running. While pressed, dragging
    // upwards streams the zoom distance (in dp) through the view model. On a shutter
    // that was already recording, a plain tap stops it and a zoom drag does not.
    private fun onShutterTouch(event: MotionEvent): Boolean = when (event.actionMasked) {
        // Starts recording only from idle, and shutterStarted records whether that start actually
        // took effect, which later decides between hold and tap behaviour.
        MotionEvent.ACTION_DOWN -> {
            shutterDownMs = event.eventTime
            shutterPointer = event.getPointerId(0)
            shutterAnchorY = event.getY(0)
            shutterZoomed = false
            shutterStarted = false
            if (!controller.isRecording.value) {
                controller.toggleRecord()
                shutterStarted = controller.isRecording.value
            }
            // A non-null zoomTouch marks a press in progress; dpUp starts at zero.
            viewModel.zoomTouch.value = ZoomTouch(event.rawX, event.rawY, 0f)
            true
        }
        MotionEvent.ACTION_MOVE -> {
            val touch = viewModel.zoomTouch.value
            if (touch == null) {
                // no press in progress
                true
            } else {
                // The tracked pointer may be absent from this event, giving index -1, in which
                // case the move is ignored.
                val i = event.findPointerIndex(shutterPointer)
                if (i >= 0) {
                    // Upward drags are positive: anchor at 800px, finger at 680px and density 2.5
                    // give 48dp; because the threshold uses abs, a 12dp drag downwards also counts
                    // as a zoom.
                    val dpUp = (shutterAnchorY - event.getY(i)) / resources.displayMetrics.density
                    if (abs(dpUp) > 12f) shutterZoomed = true
                    viewModel.zoomTouch.value = touch.copy(dpUp = dpUp)
                }
                true
            }
        }
        MotionEvent.ACTION_UP,
        MotionEvent.ACTION_CANCEL -> {
            viewModel.zoomTouch.value = null
            // For example, a press released after 600ms counts as held, while a 200ms tap does
            // not.
            val held = event.eventTime - shutterDownMs >= 400L
            val toggle = when {
                event.actionMasked == MotionEvent.ACTION_CANCEL -> shutterStarted
                shutterStarted -> held // self-started: hold-to-record, tap-to-lock
                shutterZoomed -> false // a zoom drag never stops a running recording
                else -> true // recording was running: a plain tap stops it
            }
            shutterPointer = -1
            // Checking isRecording avoids calling stopRecord when recording has already ended by
            // other means.
            if (toggle && controller.isRecording.value) controller.stopRecord()
            true
        }
        else -> true
    }

    // while joining, highlight the shot just before the edited or next-to-record one
    private fun updateStrip(recipe: Recipe, edit: Int?, join: Boolean) {
        // Also posted, so the view may already be gone when this runs.
        if (view == null) return
        val cells = controller.stripCells()
        adapter.cells = cells
        adapter.editOrder = edit
        // For example, editing order 5 in join mode highlights 4; with nothing edited and
        // nextRecordOrder() at 3, order 2 is highlighted.
        adapter.highlightedOrder = if (join) (edit ?: controller.nextRecordOrder()) - 1 else null
        adapter.notifyDataSetChanged()

        // waveform decoration follows the strip layout and the recipe's music timing
        waveform.timeline = StripTimeline(cells, adapter.slotPx)
        waveform.musicStartMs = recipe.music.startMs
        waveform.beatMs = recipe.music.beatMs
        waveform.beatsPerBar = recipe.music.beatsPerBar
        binding.rvThumbs.invalidateItemDecorations()
        if (waveformRecipeId != recipe.id) {
            // new recipe: load its waveform, ignoring results for a recipe no longer shown
            waveformRecipeId = recipe.id
            waveform.waveform = null
            waveformJob?.cancel()
            // Launched in the view lifecycle scope, so the load is also cancelled when the view is
            // destroyed.
            waveformJob = viewLifecycleOwner.lifecycleScope.launch {
                val wf = waveforms.get(recipe)
                if (waveformRecipeId == recipe.id) {
                    waveform.waveform = wf
                    // With no waveform available, the track length is treated as 0ms.
                    waveform.trackMs = wf?.durationMs ?: 0L
                    binding.rvThumbs.invalidateItemDecorations()
                }
            }
        }

        // scroll the NEXT cell to two fifths of the strip width
        val next = cells.indexOfFirst { it.kind == StripCell.Kind.NEXT }
        // Index -1 (no NEXT cell) and index 0 are not scrolled; on a 1000px-wide strip the NEXT
        // cell is placed 400px from the start edge.
        if (next > 0) {
            val lm = binding.rvThumbs.layoutManager as? LinearLayoutManager
            lm?.scrollToPositionWithOffset(next, binding.rvThumbs.width * 2 / 5)
        }
    }

    private fun updateShutter(recording: Boolean, hasShot: Boolean) {
        binding.btnShutter.recording = recording
        // The shutter stays usable while recording or when a current shot exists; the gallery
        // button needs both idle state and a shot, and disabled buttons are dimmed to 0.4 alpha.
        binding.btnShutter.isEnabled = recording || hasShot
        binding.btnGallery.isEnabled = !recording && hasShot
        binding.btnGallery.alpha = if (binding.btnGallery.isEnabled) 1f else 0.4f
    }

    private fun updateThumb(position: Int) {
        // Positions of 0 or below have no raw file, so the thumbnail is cleared, disabled and
        // dimmed.
        val uri = if (position > 0) controller.rawFile(position) else null
        binding.ivThumb.isEnabled = uri != null
        if (uri != null) {
            binding.ivThumb.load(uri) {
                // same key the strip uses
                memoryCacheKey(StripAdapter.thumbCacheKey(uri))
                placeholder(
                    ShimmerColorDrawable(Color.WHITE).apply {
                        setShimmer(Shimmer.ColorHighlightBuilder().build())
                    }
                )
                error(null)
            }
        } else {
            binding.ivThumb.setImageDrawable(null)
        }
        binding.ivThumb.alpha = if (uri != null) 1f else 0.4f
    }

    companion object {
        /**
         * Upper bound handed to the multiple-media picker contract.
         */
        private const val REQ_MAX_PICK = 40
    }
}
