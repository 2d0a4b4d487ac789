package com.norbero.videshorts.screen.preview

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.norbero.videshorts.databinding.FragmentPlayerBinding
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Hosts the ExoPlayer video surface and reacts to [PreviewState]: plays the
 * render once it is ready and pauses the player otherwise.
 */
@AndroidEntryPoint(Fragment::class)
class PlayerFragment : Hilt_PlayerFragment() {

    private lateinit var binding: FragmentPlayerBinding
    /**
     * Recreated with each view in initPlayer and released in onDestroyView.
     */
    private lateinit var exoPlayer: ExoPlayer

    // Shared with the activity.
    private val viewModel: PreviewViewModel by activityViewModels()

    // Polls the player's position while it plays; cancelled in releasePlayer.
    private var positionJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initPlayer()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                if (state is PreviewState.Ready) {
                    binding.video.visibility = View.VISIBLE
                    // Each Ready emission reloads the file and starts playing from the beginning.
                    preparePlay(state.file)
                } else {
                    exoPlayer.pause()
                    // Clear the stale playback position.
                    viewModel.playbackMs.value = null
                }
            }
        }
    }

    private fun initPlayer() {
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
        binding.video.player = exoPlayer
        // Don't show the controller automatically; hide it again after two seconds.
        binding.video.controllerAutoShow = false
        binding.video.controllerShowTimeoutMs = 2_000
        // Publish the position on every play/pause change and poll it only while
        // the player is actually playing.
        exoPlayer.addListener(
            object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // Cancel first so at most one polling loop runs, even across rapid play/pause
                    // toggles.
                    positionJob?.cancel()
                    // Published even on pause so the stopped position is kept rather than the last
                    // tick.
                    viewModel.playbackMs.value = exoPlayer.currentPosition
                    if (!isPlaying) return
                    // Tied to the view's lifecycle, so the loop also ends when the view is
                    // destroyed.
                    positionJob = viewLifecycleOwner.lifecycleScope.launch {
                        while (isActive) {
                            viewModel.playbackMs.value = exoPlayer.currentPosition
                            // 100 ms gives about ten position updates per second.
                            delay(PLAYBACK_TICK_MS)
                        }
                    }
                }
            },
        )
    }

    private fun preparePlay(file: File) {
        // The MIME type is set explicitly instead of being inferred from the file URI.
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.fromFile(file))
            .setMimeType("application/mp4")
            .build()
        exoPlayer.setMediaItem(mediaItem)
        // Set before prepare so playback starts as soon as the player is ready.
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    private fun releasePlayer() {
        positionJob?.cancel()
        // Nothing is playing once released, so no position is left published.
        viewModel.playbackMs.value = null
        exoPlayer.release()
    }

    override fun onDestroyView() {
        releasePlayer()
        super.onDestroyView()
    }

    companion object {
        // Interval between position updates while playing.
        private const val PLAYBACK_TICK_MS = 100L
    }
}
