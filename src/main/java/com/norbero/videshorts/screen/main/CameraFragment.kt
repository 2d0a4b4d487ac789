@file:OptIn(androidx.camera.video.ExperimentalHighSpeedVideo::class, androidx.camera.core.ExperimentalSessionConfig::class)

package com.norbero.videshorts.screen.main

import android.Manifest
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.DynamicRange
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.HighSpeedVideoSessionConfig
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapabilities
import androidx.camera.video.VideoCapture
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.norbero.videshorts.R
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.databinding.FragmentCameraBinding
import com.norbero.videshorts.extension.awaitKeep
import com.norbero.videshorts.extension.isGranted
import com.norbero.videshorts.extension.padSystemBars
import com.norbero.videshorts.extension.toast
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.ShotCut
import com.norbero.videshorts.montage.Storyboard
import com.norbero.videshorts.screen.StoryboardDialog
import com.norbero.videshorts.screen.StoryboardWords
import com.norbero.videshorts.service.OnionClip
import com.norbero.videshorts.service.PermProvider
import com.norbero.videshorts.view.ZoomDial
import com.google.android.material.color.MaterialColors

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.util.Locale

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import timber.log.Timber
import androidx.fragment.app.Fragment

/**
 * Camera screen: CameraX preview and recording, driven by the activity-scoped [MainViewModel].
 */
@AndroidEntryPoint(Fragment::class)
class CameraFragment : Hilt_CameraFragment() {

    /**
     * The player showing the onion-skin clip over the live camera preview so the user can align
     * the current take to the previous shot. Released in [onDestroyView].
     */
    private var onionPlayer: ExoPlayer? = null

    private val viewModel: MainViewModel by activityViewModels()

    private lateinit var binding: FragmentCameraBinding
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var videoCapture: VideoCapture<Recorder>
    private var recording: Recording? = null

    private var lenses: CameraLenses? = null
    private var lens: CameraLenses.Lens? = null
    private var lensFacing = LENS_BACK
    private var zoom = ZOOM_DEFAULT

    /** The continuous cinematic zoom driver, stepped by the frame loop while a zoom drag is active. */
    private val zoomDrive = CinematicZoom()

    /** The active zoom-drag frame loop, running until the drag ends and the zoom settles. */
    private var zoomJob: Job? = null

    /** Onion-skin overlay opacity (`0..1`), derived from the [Preferences.onionAlpha] percentage. */
    private var onionAlpha = 0.45f

    /** The torch wanted by the user, re-applied after every lens bind. */
    private var torchWanted = false

    /** The current zoom touch; null while no finger is down. */
    private var zoomTouch: ZoomTouch? = null

    /** Whether a zoom drag is in progress. */
    private var zoomDragging = false

    @Inject
    lateinit var permProvider: PermProvider

    @Inject
    lateinit var preferences: Preferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentCameraBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // In landscape the top inset is not padded.
        binding.clOverlay.padSystemBars(left = true, right = true, top = !landscape)

        binding.llHint.setOnClickListener {
            val controller = viewModel.controller
            StoryboardDialog.show(requireContext(), controller.recipe.value, controller.cuts(),
                controller::status) { controller.editShot(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            permProvider.grantedPerms
                .filter { Manifest.permission.CAMERA in it }
                .collect { ensureCamera() }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.controller.recordFile.collect { file ->
                if (file != null) {
                    startRecording(file)
                } else {
                    stopRecording()
                }
            }
        }
        // Any change to the shot, edit/join mode, speed or inspected slot rebuilds the hint line.
        viewLifecycleOwner.lifecycleScope.launch {
            val c = viewModel.controller
            // The combined values are ignored, and the current values are read inside collect. A
            // change in any of the five flows redraws the line from the latest state.
            combine(c.currentShot, c.editOrder, c.joinMode, c.speedFactor, c.inspectOrder) { _, _, _, _, _ -> }
                .collect {
                    val inspected = c.inspectOrder.value
                    if (inspected != null) {
                        showInspected(inspected)
                    } else {
                        updateHint(c.currentShot.value, c.editOrder.value != null, c.joinMode.value)
                    }
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.controller.onionSource.collect { updateOnion(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.controller.isRecording.collect { onRecordingChanged(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.zoomTouch.collect(::onZoomTouch)
        }

        // Pinch-to-zoom on the preview area; lens switching is handled by [setZoom].
        scaleDetector = ScaleGestureDetector(
            requireContext(),
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(d: ScaleGestureDetector): Boolean {
                    setZoom(zoom * d.scaleFactor)
                    return true
                }
            },
        )
        // The preview consumes every touch, so pinches never reach views underneath.
        binding.preview.setOnTouchListener { _, e -> scaleDetector.onTouchEvent(e); true }

        binding.btnZoomIn.setOnClickListener { setZoom(zoom * ZOOM_STEP) }
        binding.btnZoomOut.setOnClickListener { setZoom(zoom / ZOOM_STEP) }
        binding.tvZoom.setOnClickListener { setZoom(ZOOM_DEFAULT) }
        binding.btnSwitch.setOnClickListener { switchFacing() }
        binding.btnTorch.setOnClickListener { toggleTorch() }
        binding.btnSlowmo.setOnClickListener { toggleSlowMotion() }
        updateZoomControls()
    }

    override fun onResume() {
        super.onResume()
        if (camera == null && requireContext().isGranted(Manifest.permission.CAMERA)) {
            viewLifecycleOwner.lifecycleScope.launch {
                ensureCamera()
            }
        }
        // Keep the capture rotation in step with the display this fragment is shown on.
        val dm = requireContext().getSystemService(DisplayManager::class.java)
        // The listener is registered in onResume and removed in onPause, so it is active only
        // while the fragment is resumed.
        dm?.registerDisplayListener(displayListener, null)
        // The onion alpha below is the clamped percentage over 100: 45 becomes 0.45, and 150
        // becomes 1.0.
        displayManager = dm
        // Onion strength follows the Settings change without re-creating the fragment.
        onionAlpha = preferences.onionAlpha.coerceIn(PERCENT_MIN, PERCENT_MAX) / PERCENT_MAX.toFloat()
        // onRecordingChanged may already have dropped it to 0 for the active take — don't undo that.
        if (!viewModel.controller.isRecording.value) {
            // Applying the alpha during a take would undo the fade-out from onRecordingChanged.
            binding.pvOnion.alpha = onionAlpha
        }
        // Guides follow the grid/level settings.
        binding.guides.showGrid = preferences.showGrid
        binding.guides.showLevel = preferences.showLevel
        if (preferences.showLevel) {
            // The level sensor runs only while the level is shown.
            level = LevelSensor(
                requireContext(),
                rotation = { view?.display?.rotation ?: Surface.ROTATION_0 },
                onRoll = { binding.guides.rollDegrees = it },
            ).apply { start() }
        }
    }

    override fun onPause() {
        level?.stop()
        level = null
        displayManager?.unregisterDisplayListener(displayListener)
        displayManager = null
        super.onPause()
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) {
            val display = view?.display ?: return
            // Display events can arrive before the first bind, when videoCapture is not yet
            // initialized.
            if (display.displayId == displayId && this@CameraFragment::videoCapture.isInitialized) {
                videoCapture.targetRotation = display.rotation
            }
        }
    }

    private lateinit var scaleDetector: ScaleGestureDetector

    /** Non-null while the camera is bound (null until the first bind and while rebinding). */
    private var camera: Camera? = null
    private var cameraStarting = false
    private var displayManager: DisplayManager? = null

    /** The live roll-angle sensor, active only while the level is visible (gated in onResume/onPause). */
    private var level: LevelSensor? = null

    /** Shows the status and storyboard line of the inspected slot. */
    private fun showInspected(order: Int) {
        val controller = viewModel.controller
        val recipe = controller.recipe.value
        val cut = controller.cut(order) ?: return
        val state = getString(
            when (controller.status(order)) {
                Storyboard.Status.RECORDED -> R.string.camera_status_recorded
                Storyboard.Status.NEXT -> R.string.camera_status_next
                Storyboard.Status.PLANNED -> R.string.camera_status_planned
            },
        )
        // An open-ended recipe passes no total, so the line carries no shot count.
        val line = Storyboard.line(
            cut,
            if (recipe.openEnded) null else recipe.shots.size,
            StoryboardWords(requireContext()),
        )
        binding.tvShot.text = "$state · $line"
        val hint = cut.shot.hint
        binding.tvHint.text = if (hint.isBlank()) recipe.name else hint
    }

    /** The shot line and hint for the current slot, or the recipe summary when no shot is left. */
    private fun updateHint(cut: ShotCut?, isEdit: Boolean, isJoin: Boolean) {
        val recipe = viewModel.controller.recipe.value
        if (cut == null) {
            binding.tvShot.text = recipe.name
            binding.tvHint.text = getString(
                if (recipe.openEnded) R.string.camera_track_ended else R.string.camera_all_shot,
            )
            return
        }
        val shot = cut.shot
        val edit = if (isEdit) {
            getString(
                if (viewModel.controller.isRecorded(shot.order)) R.string.camera_retake else R.string.camera_slot,
            )
        } else {
            null
        }
        val join = when {
            !isJoin -> null
            // The join text names the previous shot: for shot 4 it shows 3.
            cut.headAnchored -> getString(R.string.camera_join_motion, shot.order - 1)
            else -> getString(R.string.camera_join, shot.order - 1)
        }
        val count = if (recipe.openEnded) {
            val free = viewModel.controller.slotsAvailable()
            // The plural form is chosen by the number of free slots, not by the shot number.
            resources.getQuantityString(R.plurals.camera_shot_open, free, shot.order, free)
        } else {
            getString(R.string.camera_shot_of, shot.order, recipe.shots.size)
        }
        val factor = viewModel.controller.speedFactor.value
        binding.tvShot.text = listOfNotNull(
            edit,
            join,
            count,
            StoryboardWords(requireContext()).type(shot.type),
            getString(R.string.camera_target, FfmpegCommands.seconds(cut.targetMs)),
            factor.takeIf { it > 1 }?.let { getString(R.string.camera_slow_mo_factor, it) },
            cut.tailExtMs.takeIf { it > 0L }?.let {
                getString(R.string.camera_transition_tail, FfmpegCommands.seconds(it))
            },
            shot.sound.takeIf { it.hasOriginal }?.let {
                // The original sound level is shown as a percentage: 0.8 becomes 80.
                getString(R.string.camera_sound, (it.original * 100).roundToInt())
            },
        ).joinToString(" · ")
        val hint = shot.hint
        binding.tvHint.text = if (hint.isBlank()) recipe.name else hint
    }

    /** Binds a high-speed session on [lens] at its chosen frame-rate range; returns the camera and the slow-motion factor. */
    private fun bindHighSpeed(lens: CameraLenses.Lens, preview: Preview): Pair<Camera, Int> {
        val builder = HighSpeedVideoSessionConfig.Builder(videoCapture)
            .setPreview(preview)
            .setSlowMotionEnabled(true)
        // The supported ranges are queried on a config built without a frame rate, and the chosen
        // range is set on the same builder afterwards.
        val ranges = lens.info.getSupportedFrameRateRanges(builder.build()).toList()
        // A null choice throws IllegalStateException, which the catch in bindLens turns into a log
        // entry and a toast.
        val chosen = checkNotNull(SlowMotion.highSpeedRange(ranges.map { it.lower..it.upper })) {
            "high-speed without frame rates"
        }
        // The chosen Kotlin range is mapped back to the platform Range object with the same
        // bounds, which is what the builder takes.
        builder.setFrameRateRange(ranges.first { it.lower == chosen.first && it.upper == chosen.last })
        val bound = cameraProvider.bindToLifecycle(this, lens.selector, builder.build())
        return bound to SlowMotion.factor(chosen.last)
    }

    /** The standard-stream fast frame-rate range chosen by [SlowMotion.fastRange]; null when the lens has none. */
    private fun fastRange(info: CameraInfo): Range<Int>? {
        val ranges = info.supportedFrameRateRanges.toList()
        val pick = SlowMotion.fastRange(ranges.map { it.lower..it.upper }) ?: return null
        return ranges.first { it.lower == pick.first && it.upper == pick.last }
    }

    /** Binds preview and video capture for the current lens, with slow motion when enabled and supported. */
    private fun bindLens() {
        val currentLens = lens ?: return
        // Everything is unbound and camera cleared before the new use cases are built, so nothing
        // reaches the old camera mid-rebind. If the bind below throws, camera stays null, and the
        // next onResume tries ensureCamera again. The old camera's torch observer goes with it.
        camera?.cameraInfo?.torchState?.removeObservers(viewLifecycleOwner)
        cameraProvider.unbindAll()
        camera = null
        viewModel.controller.setCameraBound(false)
        val hsCaps = Recorder.getHighSpeedVideoCapabilities(currentLens.info)
        val fast = fastRange(currentLens.info)
        // A high-speed session is used when enabled and the lens offers high-speed qualities;
        // otherwise a fast standard stream, when enabled and available.
        val hsQuality = if (preferences.slowMotion && hsCaps != null) highSpeedQuality(hsCaps) else null
        val useHighSpeed = hsQuality != null
        // A fast standard stream is used only when high speed is not, so the two slow-motion paths
        // never combine.
        val useFast = preferences.slowMotion && !useHighSpeed && fast != null
        // Without high speed the recorder tries FHD, then HD. Failing both, it falls back to the
        // nearest quality below HD, or above it.
        val quality = hsQuality ?: QualitySelector.fromOrderedList(
            listOf(Quality.FHD, Quality.HD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.HD),
        )
        val recorder = Recorder.Builder().setQualitySelector(quality).build()
        // A new VideoCapture replaces the previous one on every bind. startRecording and the
        // display listener always use the latest one.
        videoCapture = VideoCapture.Builder(recorder)
            .apply { if (useFast) setTargetFrameRate(fast!!) }
            .build()
        val preview = Preview.Builder()
            .apply { if (useFast) setTargetFrameRate(fast!!) }
            .build()
        preview.setSurfaceProvider(binding.preview.surfaceProvider)
        try {
            // Rotation is set before binding, so the first take is oriented to the current display
            // even without a display change event.
            view?.display?.let { videoCapture.targetRotation = it.rotation }
            val (bound, speedFactor) = if (useHighSpeed) {
                bindHighSpeed(currentLens, preview)
            } else {
                val cam = cameraProvider.bindToLifecycle(
                    this,
                    currentLens.selector,
                    preview,
                    videoCapture,
                )
                val factor = if (useFast) SlowMotion.factor(fast!!.upper) else 1
                cam to factor
            }
            camera = bound
            viewModel.controller.speedFactor.value = speedFactor
            // The stretch factor is set only for the fast standard stream. A high-speed session
            // reports its factor in speedFactor but keeps stretch at 1.
            viewModel.controller.stretchFactor = if (useFast) speedFactor else 1
            viewModel.controller.setCameraBound(true)
            // The slow-motion button shows whenever either path is available, even while the
            // preference is off, so slow motion can be switched on.
            binding.btnSlowmo.isVisible = hsCaps != null || fast != null
            updateSlowmoButton(on = speedFactor > 1)
            binding.btnTorch.isVisible = bound.cameraInfo.hasFlashUnit()
            // On a lens without a flash, the torch wish is dropped, so a later switch to a flash
            // lens does not turn it on unasked.
            bound.cameraInfo.torchState.observe(viewLifecycleOwner, ::updateTorchButton)
            // A lens switch re-applies the torch the user wants on the new lens.
            if (torchWanted && bound.cameraInfo.hasFlashUnit()) bound.cameraControl.enableTorch(true) else torchWanted = false
            applyZoom()
        } catch (e: Throwable) {
            Timber.e(e)
            requireContext().toast(getString(R.string.camera_start_failed, e.message))
        }
    }

    /** Discovers the lenses, picks the lens for the current facing and binds it. */
    private fun startCamera() {
        val found = CameraLenses(cameraProvider.availableCameraInfos).also { lenses = it }
        // A device missing the wanted facing falls back to the front lens rather than blacking the preview.
        lens = found.default(lensFacing) ?: found.default(LENS_FRONT)?.also { lensFacing = LENS_FRONT }
        // Switching is offered only when both a back and a front lens exist.
        binding.btnSwitch.isVisible = found.hasFacing(LENS_BACK) && found.hasFacing(LENS_FRONT)
        // If neither facing exists, lens stays null and bindLens returns without binding anything.
        bindLens()
    }

    /**
     * Shows the onion-skin clip over the preview, or hides and stops the player when there is no
     * source or the overlay is fully transparent.
     */
    private fun updateOnion(source: OnionClip?) {
        // A zero alpha also stops the player, so a hidden overlay does not keep decoding.
        if (source == null || onionAlpha <= 0f) {
            binding.pvOnion.isVisible = false
            onionPlayer?.stop()
            onionPlayer?.clearMediaItems()
            return
        }
        // The player is created once and reused for every later source until onDestroyView
        // releases it.
        val player = onionPlayer ?: ExoPlayer.Builder(requireContext()).build()
            .apply {
                // Visual-only overlay: muted.
                volume = 0f
                binding.pvOnion.player = this
                onionPlayer = this
            }
        player.setMediaItem(
            MediaItem.Builder()
                .setUri(Uri.fromFile(source.file))
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(source.startMs)
                        .setEndPositionMs(source.endMs)
                        .build(),
                )
                .build(),
        )
        player.prepare()
        player.playWhenReady = true
        binding.pvOnion.isVisible = true
    }

    /** The lens's high-speed qualities in preference order (FHD, HD, then the first supported); null if none. */
    private fun highSpeedQuality(capabilities: VideoCapabilities): QualitySelector? {
        val supported = capabilities.getSupportedQualities(DynamicRange.SDR)
        val ordered = listOfNotNull(
            supported.firstOrNull { it == Quality.FHD },
            supported.firstOrNull { it == Quality.HD },
            supported.firstOrNull(),
        ).distinct()
        // Null means the lens has no SDR high-speed quality, and bindLens then uses the standard
        // stream.
        return if (ordered.isNotEmpty()) QualitySelector.fromOrderedList(ordered) else null
    }

    /** Fades the onion skin out during a take and locks the facing switch. */
    private fun onRecordingChanged(isRecording: Boolean) {
        // Any running fade is cancelled first, so a late fade-out cannot overwrite the alpha
        // restored when a take ends.
        binding.pvOnion.animate().cancel()
        if (isRecording) {
            binding.pvOnion.animate().alpha(0f).setDuration(500L).start()
        } else {
            binding.pvOnion.alpha = onionAlpha
        }
        binding.btnSwitch.isEnabled = !isRecording
        binding.btnSwitch.alpha = if (isRecording) 0.4f else 1f
        updateZoomControls()
    }

    // Camera obtained on permission grant (and resume if already granted). Any failure is handled
    // here, so a throwing callback never crashes the app.
    private suspend fun ensureCamera() {
        // Both the permission flow and onResume call this. The camera check stops a second bind
        // once bound, and cameraStarting stops a second start while the provider is still being
        // awaited. The flag is reset in finally, also on the early return when the view is gone.
        if (camera != null || cameraStarting) return
        cameraStarting = true
        try {
            // The provider is obtained only once per fragment instance and is reused by every
            // later rebind and by onDestroyView.
            if (!::cameraProvider.isInitialized) {
                cameraProvider = ProcessCameraProvider.getInstance(requireContext().applicationContext).awaitKeep()
            }
            // A late grant can resolve after the view is gone; bailing keeps view-scoped work off a
            // destroyed view.
            if (view == null) return
            startCamera()
        } catch (e: Throwable) {
            Timber.e(e)
            context?.let { it.toast(it.getString(R.string.camera_x_init_failed, e.message)) }
        } finally {
            cameraStarting = false
        }
    }

    /**
     * The usable zoom range: at rest the facing's whole multi-lens range; while recording or
     * dragging only the bound lens's own range, so no lens switch happens.
     */
    private fun zoomRange(): ClosedFloatingPointRange<Float> {
        val l = lenses ?: return ZOOM_DEFAULT..ZOOM_DEFAULT
        val current = lens ?: return ZOOM_DEFAULT..ZOOM_DEFAULT
        return if (viewModel.controller.isRecording.value || zoomDragging) {
            current.minZoom..current.maxZoom
        } else {
            l.range(lensFacing)
        }
    }

    /**
     * Sets the zoom within [zoomRange]. At rest, a zoom outside the bound lens switches to the lens
     * that covers it; otherwise the zoom is applied on the bound lens.
     */
    private fun setZoom(requested: Float) {
        val l = lenses ?: return
        val current = lens ?: return

        zoom = requested.coerceIn(zoomRange())
        // A lens switch happens only at rest. While recording or dragging, zoomRange is the bound
        // lens's own range, so the coerced zoom always stays on that lens.
        if (!viewModel.controller.isRecording.value && !zoomDragging && !current.covers(zoom)) {
            val target = l.bestFor(lensFacing, zoom)
            if (target != null && target.id != current.id) {
                lens = target
                // bindLens ends with applyZoom, so the clamped zoom is applied on the new lens
                // without a second call here.
                bindLens() // applies the zoom on the new lens
                return
            }
        }
        applyZoom()
    }

    /** Starts, aims or ends a zoom drag from the shared touch state. */
    private fun onZoomTouch(touch: ZoomTouch?) {
        zoomTouch = touch
        if (touch == null) {
            // Clearing the flag does not cancel the loop. Its remaining setZoom steps then run
            // with the at-rest range, so a step outside the bound lens can switch lenses while the
            // zoom settles.
            zoomDragging = false // the loop stops once the zoom settles
            return
        }
        if (!zoomDragging) {
            zoomDragging = true
            // The drive is seeded from the current zoom only when a drag starts. Later touches in
            // the same drag just move the target.
            zoomDrive.begin(zoom)
        }
        zoomDrive.aim(touch.dpUp, zoomRange())
        // At most one frame loop runs, and later touches only re-aim it.
        if (zoomJob == null) startZoomLoop()
    }

    /** Steps the zoom once per frame until the drag ends and the zoom settles. */
    private fun startZoomLoop() {
        zoomJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The first frame only sets the base timestamp, so the first delta is measured
                // between two real frames rather than from zero.
                var lastNs = awaitFrame()
                while (true) {
                    val nowNs = awaitFrame()
                    // The delta is in seconds: at 60 Hz, 16_666_667 ns / NS_PER_SEC ≈ 0.0167 s per
                    // step.
                    setZoom(zoomDrive.advance((nowNs - lastNs) / NS_PER_SEC))
                    lastNs = nowNs
                    // Publish the dial while a finger is down.
                    val range = zoomRange()
                    val t = zoomTouch
                    viewModel.zoomDial.value =
                        if (t != null) ZoomDial(t.anchorX, t.anchorY, zoomDrive.origin, zoom, zoomDrive.target, range.start, range.endInclusive)
                        else null
                    if (!zoomDragging && zoomDrive.settled) break
                }
            } finally {
                viewModel.zoomDial.value = null
                zoomJob = null
            }
        }
    }

    /** Renders the current zoom on the bound lens. */
    private fun applyZoom() {
        val current = lens ?: return
        camera?.cameraControl?.setZoomRatio(current.ratioFor(zoom))
        updateZoomControls()
    }

    private fun updateZoomControls() {
        val l = lenses
        val current = lens
        // Locale.US keeps the decimal point regardless of the device locale: 1.5 shows as "1.5×".
        binding.tvZoom.text = String.format(Locale.US, "%.1f×", zoom)
        if (l == null || current == null) { // controls stay disabled until a lens is bound
            binding.btnZoomIn.isEnabled = false
            binding.btnZoomOut.isEnabled = false
            return
        }
        val range = zoomRange()
        // The epsilon keeps float rounding from leaving a button enabled at a range end: 4.995
        // against a maximum of 5.0 disables zoom-in.
        binding.btnZoomIn.isEnabled = zoom < range.endInclusive - ZOOM_EPSILON
        binding.btnZoomOut.isEnabled = zoom > range.start + ZOOM_EPSILON
        // Dim the buttons at the range ends.
        binding.btnZoomIn.alpha = if (binding.btnZoomIn.isEnabled) 1f else 0.4f
        binding.btnZoomOut.alpha = if (binding.btnZoomOut.isEnabled) 1f else 0.4f
    }

    /** Switches between the front and back lens. Ignored while recording. */
    private fun switchFacing() {
        val l = lenses ?: return
        if (viewModel.controller.isRecording.value) return
        val next = if (lensFacing == LENS_BACK) LENS_FRONT else LENS_BACK
        val target = l.default(next)
        if (target == null) {
            requireContext().toast(getString(R.string.camera_no_second))
            return
        }
        lensFacing = next
        lens = target
        // A facing switch resets zoom to 1×, because the old value belongs to the other facing's
        // range.
        zoom = ZOOM_DEFAULT
        bindLens()
    }

    /** Toggles slow motion, rebinds and reports the resulting mode. Ignored while recording. */
    private fun toggleSlowMotion() {
        if (viewModel.controller.isRecording.value) return
        // The preference is flipped before the rebind, and the toast reads speedFactor afterwards.
        // If the bind fails, the toast reports the previous factor.
        preferences.slowMotion = !preferences.slowMotion
        bindLens()
        val factor = viewModel.controller.speedFactor.value
        val stretch = viewModel.controller.stretchFactor
        val fps = SlowMotion.captureFps(factor)
        val message = when (SlowMotion.mode(factor, stretch)) {
            SlowMotion.Mode.OFF -> getString(R.string.camera_slow_mo_off)
            SlowMotion.Mode.STRETCH -> getString(R.string.camera_slow_mo_stretch, factor, fps)
            SlowMotion.Mode.HIGH_SPEED -> getString(R.string.camera_slow_mo_high_speed, factor, fps)
        }
        requireContext().toast(message)
    }

    private fun updateSlowmoButton(on: Boolean) = tint(binding.btnSlowmo, on)

    /** Tints a toggle icon: the theme's primary colour when on, the camera icon colour otherwise. */
    private fun tint(button: ImageButton, on: Boolean) {
        button.imageTintList = ColorStateList.valueOf(
            if (on) {
                MaterialColors.getColor(
                    button,
                    com.google.android.material.R.attr.colorPrimary,
                )
            } else {
                ContextCompat.getColor(
                    requireContext(),
                    R.color.camera_icon,
                )
            },
        )
    }

    /** Turns the torch on or off; the wish is kept across lens switches. */
    private fun toggleTorch() {
        val active = camera ?: return
        if (!active.cameraInfo.hasFlashUnit()) return
        // The next state follows the real torch state, not a flag; an unknown state requests on.
        val on = active.cameraInfo.torchState.value != TorchState.ON
        torchWanted = on
        active.cameraControl.enableTorch(on)
    }

    private fun updateTorchButton(state: Int?) {
        val on = state == TorchState.ON
        binding.btnTorch.setImageResource(
            if (on) R.drawable.ic_baseline_flash_on_24 else R.drawable.ic_baseline_flash_off_24,
        )
        tint(binding.btnTorch, on)
    }

    // Recording follows CameraController.recordFile.
    private fun startRecording(file: File) {
        val context = requireContext()
        // Any running recording is stopped first, so only one Recording is active at a time.
        stopRecording()

        // Audio is added only with RECORD_AUDIO granted and at speed factor 1. Slow-motion takes
        // are silent.
        val pending = videoCapture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
        // Audio is recorded only at normal speed.
        if (context.isGranted(Manifest.permission.RECORD_AUDIO) && viewModel.controller.speedFactor.value == 1) pending.withAudioEnabled()

        // Recording events are delivered on the main thread.
        recording = pending.start(ContextCompat.getMainExecutor(context)) { event ->
            viewModel.controller.onRecordEvent(event)
        }
    }

    private fun stopRecording() {
        recording?.stop()
        recording = null
    }

    override fun onStop() {
        // The take is stopped through the controller before the fragment leaves the screen.
        viewModel.controller.stopRecord()
        super.onStop()
    }

    override fun onDestroyView() {
        // The dial is cleared here too, since the frame loop's finally may not run before the view
        // is gone.
        viewModel.zoomDial.value = null
        if (::cameraProvider.isInitialized) {
            cameraProvider.unbindAll()
        }
        // Unbound, so a view made anew binds again in onResume.
        camera = null
        // The view is detached from the player before release.
        binding.pvOnion.player = null
        onionPlayer?.release()
        onionPlayer = null
        super.onDestroyView()
    }

    companion object {
        private const val LENS_BACK = CameraSelector.LENS_FACING_BACK
        private const val LENS_FRONT = CameraSelector.LENS_FACING_FRONT

        private const val ZOOM_DEFAULT = 1f

        /**
         * Each button press multiplies or divides zoom by this step: 1.0, then 1.25, then 1.5625.
         */
        private const val ZOOM_STEP = 1.25f

        // Tolerance at the zoom range ends for enabling the +/- buttons.
        private const val ZOOM_EPSILON = 0.01f

        // Nanoseconds per second, for the frame-delta clock.
        private const val NS_PER_SEC = 1_000_000_000f

        // The Settings onion-alpha slider's range as a percentage.
        private const val PERCENT_MIN = 0
        private const val PERCENT_MAX = 100
    }
}
