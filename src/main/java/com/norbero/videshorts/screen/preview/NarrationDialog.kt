package com.norbero.videshorts.screen.preview

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.DialogNarrationBinding
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.Narration
import com.google.android.material.slider.Slider

/**
 * The narration editor: choose, swap or remove the voice-over and, while one is
 * set, tune its level, music-ducking and start offset.
 *
 * Choosing or swapping a voice-over is reported back through [NarrationDialog.show]'s callback.
 */
class NarrationDialog(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val viewModel: PreviewViewModel,
) {

    fun show(onPick: () -> Unit) {
        val panel = DialogNarrationBinding.inflate(inflater)
        // Read once when shown; later changes to the narration aren't reflected in this panel.
        val existing: Narration? = viewModel.narration.value
        // At least 1 ms so an empty montage still gives the start slider a positive valueTo rather
        // than a zero-width range.
        val durationMs = viewModel.montageMs().coerceAtLeast(1L)

        // File label + which button to offer (choose vs. replace).
        panel.tvFile.setText(
            if (existing != null) R.string.preview_narration_on else R.string.preview_narration_off,
        )
        panel.btnPick.setText(
            if (existing != null) R.string.preview_narration_replace else R.string.preview_narration_pick,
        )

        // Controls only exist for a narration that's chosen.
        panel.llControls.isVisible = existing != null
        if (existing != null) {
            // Stored levels are clamped because Slider rejects a value outside its range.
            panel.sVolume.value = existing.volume.coerceIn(0f, 1f)
            panel.sDuck.value = existing.duckMusic.coerceIn(0f, 1f)
            // The start slider spans the whole timeline, so cap its range at the
            // montage length before setting the (clamped) offset.
            panel.sDelay.valueTo = durationMs.toFloat()
            panel.sDelay.value = existing.startMs.toFloat().coerceIn(0f, durationMs.toFloat())
            panel.tvVolume.text = volumeLabel(existing.volume)
            panel.tvDuck.text = duckLabel(existing.duckMusic)
            panel.tvDelay.text = startLabel(existing.startMs)

            // Live labels while dragging; commit on release so each drag is one edit.
            panel.sVolume.addOnChangeListener { _, v, _ -> panel.tvVolume.text = volumeLabel(v) }
            panel.sDuck.addOnChangeListener { _, v, _ -> panel.tvDuck.text = duckLabel(v) }
            // The fraction is dropped, so 1234.9 shows as 1234 ms, matching what the release
            // handler commits.
            panel.sDelay.addOnChangeListener { _, v, _ -> panel.tvDelay.text = startLabel(v.toLong()) }
            // Each commit reads the slider's final value and passes only the field that slider
            // controls.
            panel.sVolume.addOnSliderTouchListener(onStop { viewModel.updateNarration(volume = panel.sVolume.value) })
            panel.sDuck.addOnSliderTouchListener(onStop { viewModel.updateNarration(duckMusic = panel.sDuck.value) })
            panel.sDelay.addOnSliderTouchListener(onStop { viewModel.updateNarration(startMs = panel.sDelay.value.toLong()) })
        }

        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.preview_narration_title)
            .setView(panel.root)
            .setPositiveButton(R.string.preview_narration_done, null)
        // Remove is offered only when there's a narration to remove.
        if (existing != null) {
            builder.setNeutralButton(R.string.preview_narration_remove) { _, _ ->
                viewModel.removeNarration()
            }
        }
        // The dialog is built before the pick listener is attached, since that listener dismisses
        // it.
        val dialog = builder.create()

        // Close this dialog before handing over to the audio picker.
        panel.btnPick.setOnClickListener {
            dialog.dismiss()
            onPick()
        }
        dialog.show()
    }

    // Display a 0–1 fraction as a whole percent.
    private fun pct(v: Float): Int = Math.round(100 * v)

    private fun volumeLabel(v: Float) =
        context.getString(R.string.preview_narration_volume, pct(v))

    private fun duckLabel(v: Float) =
        context.getString(R.string.preview_narration_duck, pct(v))

    private fun startLabel(ms: Long) =
        context.getString(R.string.preview_narration_start, FfmpegCommands.seconds(ms))

    /** Builds a slider touch listener that fires [action] on release. */
    private fun onStop(
        action: () -> Unit,
    ) = object : Slider.OnSliderTouchListener {
        override fun onStartTrackingTouch(slider: Slider) = Unit
        override fun onStopTrackingTouch(slider: Slider) = action()
    }
}
