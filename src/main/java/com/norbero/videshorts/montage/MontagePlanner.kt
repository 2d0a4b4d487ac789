package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Recipe

/**
 * Planning: shots + edits become segments.
 *
 * This is everything decidable before ffmpeg runs. Nothing here touches
 * a file or a codec.
 *
 * [segments] interleaves [ShotSpec] and [TransitionSpec]; the order of
 * that list is the timeline.
 */
object MontagePlanner {
    /**
     * The shots in timeline order, with their trims and transitions
     * resolved — everything the per-shot ffmpeg command needs to build.
     *
     * A match cut's joint is untrimmed: the move continues across it.
     */
    fun specs(
        recipe: Recipe,
        plan: MontagePlan,
        encoder: VideoEncoder = VideoEncoder.X264,
    ): List<ShotSpec> {
        val cuts = MontageRules.resolve(recipe.shots)
        val profile = EncodeProfile.of(plan.aspectOr(recipe))
        val style = VisualStyles.INSTANCE.filter(recipe.visualStyle)
        // Per-position durations; with a beat template they come from the
        // plan's slots.
        val durations = positionDurations(recipe, plan)
        val built =
            plan.shots
                .sortedBy { it.order }
                .mapNotNull { shot ->
                    cuts.getOrNull(shot.order - 1)?.let { cut ->
                        // Unlocking a position is what lets a move break
                        // free of its neighbour at the same seam.
                        val freed =
                            if (shot.unlocked) {
                                cut.copy(headAnchored = false, tailAnchored = false)
                            } else {
                                cut
                            }
                        val timed =
                            durations[shot.order]?.let { d ->
                                freed.copy(shot = freed.shot.copy(durationMs = d))
                            } ?: freed
                        ShotSpec(
                            recorded = shot,
                            cut = timed,
                            window = WindowPlanner.window(timed, shot.recordedMs, shot.manualStartMs, shot.headMs),
                            profile = profile,
                            styleFilter = style,
                            sound = SoundOverride.effective(timed.shot.sound, shot.sound),
                            encoder = encoder,
                        )
                    }
                }
        return built.mapIndexed { i, spec ->
            val t =
                spec.cut.transition ?: return@mapIndexed spec
            // Cap to the shot length. A transition cannot be longer than
            // there is footage.
            val dur = t.durationMs.coerceAtMost(spec.window.durationMs - 1)
            // Without a previous spec the cap goes to fadeInMs. If the previous spec holds the very
            // next position, it goes to skipMs, which segments() turns into a TransitionSpec. If
            // positions were dropped between them, it goes to fadeInMs.
            val isSkip = built.getOrNull(i - 1)?.let { it.order == spec.order - 1 } ?: return@mapIndexed spec.copy(fadeInMs = dur)
            if (isSkip) spec.copy(skipMs = dur) else spec.copy(fadeInMs = dur)
        }
    }

    fun segments(specs: List<ShotSpec>): List<Segment> {
        val out = ArrayList<Segment>(specs.size * 2)
        specs.forEachIndexed { i, spec ->
            if (spec.skipMs > 0) out += TransitionSpec(specs[i - 1], spec)
            out += spec
        }
        return out
    }

    fun segments(
        recipe: Recipe,
        plan: MontagePlan,
        encoder: VideoEncoder,
    ): List<Segment> = segments(specs(recipe, plan, encoder))

    /**
     * What each position contributes to the total, once the template has
     * had its say.
     *
     * With a template and a known beat, each position's length comes from
     * its slots on the beat grid, rounded to whole frames. Otherwise the
     * recipe's per-shot `duration_ms` applies.
     */
    fun positionDurations(
        recipe: Recipe,
        plan: MontagePlan,
        fps: Int = FPS_FALLBACK,
    ): Map<Int, Long> {
        val template = recipe.template
        if (template == null) return recipe.shots.associate { it.order to it.durationMs }
        val beatMs = recipe.music.beatMs
        if (beatMs != null) {
            // Example: fps 30 and beatMs 500 give 15 frames per beat. With template.beats 4 and
            // slots 1 then 2, acc is 4 then 12 and end is 60 then 180, so the durations are 2000
            // and 4000 ms.
            val framesPerBeat = fps * beatMs.toDouble() / 1000.0
            var acc = 0L
            var last = 0L
            return plan.shots
                .sortedBy { it.order }
                .associate { sh ->
                    acc += sh.slots.coerceAtLeast(1) * template.beats
                    // Rounding the running end, not each length, stops frame rounding from
                    // drifting across the montage.
                    val end = Math.round(acc * framesPerBeat)
                    sh.order to Math.round((end - last) * 1000.0 / fps).also { last = end }
                }
        }
        // With a template but no beat, the recipe durations apply.
        return recipe.shots.associate { it.order to it.durationMs }
    }

    /** Slots in use; each shot counts at least one. */
    fun slotsUsed(plan: MontagePlan): Int = plan.shots.sumOf { it.slots.coerceAtLeast(1) }

    /** The sum of the shot windows' durations. */
    fun montageDurationMs(specs: List<ShotSpec>): Long = specs.sumOf { it.window.durationMs }

    /** The default fps for the slot-grid arithmetic. */
    private const val FPS_FALLBACK = 30
}
