package com.norbero.videshorts.montage

object BeatQuantizer {

    /**
     * Turns beat counts into frame-aligned clip durations: no drift, no 1-frame holes.
     * @param beats beats per shot, [beatMs] — ms per beat, [fps] — frames per second.
     * @return milliseconds per shot, each rounded from a whole number of frames.
     */
    fun durations(beats: List<Int>, beatMs: Double, fps: Int): List<Long> {
        val framePerBeat = fps * beatMs / 1000.0
        var beatsSum = 0L
        var prevFrameEnd = 0L
        return beats.map { b ->
            beatsSum += b
            // Rounding the cumulative end keeps rounding error from adding up. Example: fps 30,
            // beatMs 490 gives 14.7 frames per beat; beats [1,1,1] end at 15, 29, 44 frames, so
            // durations are 500, 467 and 500 ms.
            val frameEnd = Math.round(beatsSum * framePerBeat)
            val frames = frameEnd - prevFrameEnd
            prevFrameEnd = frameEnd
            Math.round(frames * 1000.0 / fps)
        }
    }
}
