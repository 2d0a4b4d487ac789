package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Transition

/**
 * The transition between two consecutive shots ([prev], [next]) as an edit [Segment].
 *
 * The hash covers the skip, the profile, the style, and the raw-file identity of both shots.
 */
data class TransitionSpec(
    val prev: ShotSpec,
    val next: ShotSpec,
) : Segment {

    override val orders: List<Int> get() = listOf(prev.order, next.order)
    override val encoder: VideoEncoder get() = next.encoder
    /**
     * Throws IllegalStateException when the next shot has no transition, so only pairs whose next
     * shot has one may be used.
     */
    val transition: Transition get() = checkNotNull(next.cut.transition) { "shot ${next.order} has no transition" }
    /**
     * The transition's length is the next shot's skip.
     */
    val durationMs: Long get() = next.skipMs
    val profile: EncodeProfile get() = next.profile
    val styleFilter: String? get() = next.styleFilter
    /** The pair's raw files. */
    override val rawNames: List<String> get() = listOf(prev.rawName, next.rawName)

    /**
     * The name changes whenever any hashed input changes.
     */
    override val processedName: String get() = "t${prev.order}-${next.order}_${hash()}.mp4"

    /**
     * The name depends only on these values; an output-affecting input left out yields the same
     * name for different content.
     */
    private fun hash(): String = Segment.hash(
        3, prev.order, prev.rawName, prev.recorded.recordedMs, prev.recorded.rawSize, prev.window.endMs,
        next.order, next.rawName, next.recorded.recordedMs, next.recorded.rawSize, next.window.startMs,
        transition.type.xfade, durationMs, profile.width, profile.height, profile.fps,
        styleFilter.orEmpty(), *Segment.padInputs(prev.window), *Segment.padInputs(next.window),
        *Segment.encoderInputs(encoder),
    )
}
