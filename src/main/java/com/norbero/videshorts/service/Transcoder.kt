package com.norbero.videshorts.service

import com.arthenica.ffmpegkit.ReturnCode
import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.montage.VideoEncoder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Hardware-first transcode runner: hardware decode where the input has a
 * decoder, and a frame-count check on every hardware-path output so nothing
 * ships short. A hardware-decode pass that fails is redone on software decode.
 */
internal object Transcoder {

    /**
     * Process-wide and never set back to true here, so once a hardware-decode pass fails, every
     * later run on any input takes the software-decode branch until the process restarts.
     */
    private val hwDecode = AtomicBoolean(true)

    /** The encoder for this preference: hardware unless the encoder
     * preference is off or has been failure-disabled. */
    fun encoder(preferences: Preferences): VideoEncoder =
        if (preferences.hwEncoder) VideoEncoder.MEDIACODEC else VideoEncoder.X264

    fun encoderFailed(preferences: Preferences, e: HwEncoderFailed) {
        Timber.w(e, "hardware encoder disabled")
        preferences.hwEncoder = false
        // The message is cut to 80 characters to keep the stored note short.
        preferences.hwEncoderFailure =
            "${SimpleDateFormat("dd.MM HH:mm", Locale.US).format(Date())} — ${e.message?.take(80)}"
    }

    /**
     * Runs [command] and leaves [output] with [expectedFrames] frames. Hardware
     * decode for inputs that have a decoder, else software decode. Hardware-path
     * output is checked; a failed hardware-decode pass is deleted and redone on
     * software decode, and hardware decode stays off until restart. A failing
     * `MediaCodec` pass on software decode surfaces as [HwEncoderFailed]; a
     * failing software-encode pass surfaces as ffmpeg's own error.
     */
    suspend fun run(
        output: File,
        expectedFrames: Long,
        inputs: List<File>,
        encoder: VideoEncoder = VideoEncoder.X264,
        command: (decoders: List<String?>) -> String,
    ) {
        val decoders = inputs.map { decoderFor(it) }
        // One null per input, so `command` always receives a list the same length as `inputs`.
        val software = inputs.map<File, String?> { null }
        if (decoders.none { it != null }) {
            if (encoder == VideoEncoder.MEDIACODEC) {
                attempt(
                    command(software), output, expectedFrames,
                )?.let {
                    // The failed or short output is deleted before throwing, so no partial file is
                    // left behind.
                    output.delete()
                    throw HwEncoderFailed(it)
                }
                return
            }
            // The x264 pass on software decode gets no frame-count check; any ffmpeg error
            // propagates as is.
            ffmpegOrThrow(command(software))
            return
        }
        // Mixed lists are possible: inputs without a hardware decoder get null here.
        val hwFailure = attempt(command(decoders), output, expectedFrames)
        if (hwFailure != null) {
            output.delete()
            if (encoder != VideoEncoder.MEDIACODEC) {
                Timber.w("hw decode failed for %s — software decode until restart (%s)", output.name, hwFailure)
                hwDecode.set(false)
                ffmpegOrThrow(command(software))
                return
            }
            // The decode may have been the culprit, not the encoder: one
            // software-decode pass before we give up on hardware encode.
            val swFailure = attempt(command(software), output, expectedFrames)
            if (swFailure != null) {
                output.delete()
                throw HwEncoderFailed(swFailure)
            }
            // Hardware decode is switched off only after the software-decode pass succeeds,
            // because that proves the `MediaCodec` encoder works.
            Timber.w("hw decode failed for %s — software decode until restart (%s)", output.name, hwFailure)
            hwDecode.set(false)
            return
        }
    }

    private suspend fun decoderFor(file: File): String? =
        if (!hwDecode.get()) {
            null
        } else {
            FfmpegCommands.hwDecoder(withContext(Dispatchers.IO) { FrameExtractor.videoMime(file) })
        }

    /** Null on success; otherwise why the pass failed or came up short. */
    private suspend fun attempt(command: String, output: File, expectedFrames: Long): String? {
        val session = ffmpeg(command)
        if (!ReturnCode.isSuccess(session.returnCode)) {
            // The fail stack trace is preferred; otherwise the last 300 characters of ffmpeg
            // output are used.
            val reason = "rc ${session.returnCode}: ${(session.failStackTrace ?: session.output?.takeLast(300)).orEmpty().trim()}"
            Timber.w("hw path %s", reason)
            return reason
        }
        val frames = ffprobeFrames(output)
        // Too many frames also counts as a failure, not only too few.
        if (frames != expectedFrames) {
            Timber.w("hw path gave %s frames of %d in %s", frames, expectedFrames, output.name)
            return "$frames of $expectedFrames frames"
        }
        return null
    }
}
