/*
 * Describes one recorded shot as a segment to render alone, with a single order and raw name. Its
 * processed name joins the order with a hash of recording details, window, profile, style filter,
 * skip, fade-in, padding and encoder inputs.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.SoundMix

/** One recorded shot rendered as its own segment. */
data class ShotSpec(
    val recorded: RecordedShot,
    val cut: ShotCut,
    val window: ShotWindow,
    val profile: EncodeProfile,
    /** Null for no style filter. */
    val styleFilter: String?,
    val skipMs: Long = 0,
    val fadeInMs: Long = 0,
    val sound: SoundMix = cut.shot.sound,
    override val encoder: VideoEncoder = VideoEncoder.X264,
) : Segment {
    override val orders: List<Int> get() = listOf(order)
    override val rawNames: List<String> get() = listOf(rawName)
    /**
     * Order 4 yields "4_", then the hash, then ".mp4".
     */
    override val processedName: String get() = "${order}_${hash()}.mp4"

    val order: Int get() = recorded.order
    val rawName: String get() = recorded.rawName

    private fun hash(): String = Segment.hash(
        STAGE_VERSION, order, recorded.rawName, recorded.recordedMs,
        recorded.rawSize, window.startMs, window.durationMs,
        profile.width, profile.height, profile.fps,
        styleFilter.orEmpty(), skipMs, fadeInMs,
        *Segment.padInputs(window), *Segment.encoderInputs(encoder),
    )

    companion object {
        fun recordingFileName(clip: String): String = "$clip.rec.mp4"

        fun rawFileName(clip: String): String = "$clip.mp4"

        // This is the first hash input, so changing it changes the hash inputs of every shot.
        private const val STAGE_VERSION = 3
    }
}
