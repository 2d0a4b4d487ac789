package com.norbero.videshorts.screen.main

import kotlin.math.abs
import kotlin.math.cbrt
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Pinch zoom on a logarithmic scale: a spread's screen travel maps to a target zoom, and
 * a critically damped spring in octave space eases the live zoom toward it (no overshoot).
 */
class CinematicZoom {
    /**
     * Zoom in log2 space: zoom 4 is 2 octaves and zoom 0.5 is -1.
     */
    private var octaves = 0f
    private var targetOctaves = 0f
    private var velocity = 0f

    var origin = 1f
        private set

    val zoom: Float get() = 2f.pow(octaves)
    val target: Float get() = 2f.pow(targetOctaves)
    val settled: Boolean get() = abs(targetOctaves - octaves) < 0.0005f && abs(velocity) < 0.002f

    fun begin(zoom: Float) {
        origin = zoom
        // Zoom must be positive; log2 of 0 or less is not finite.
        octaves = log2(zoom)
        targetOctaves = octaves
    }

    /** Aims the spring at the zoom [zoomAt] assigns to a spread of [dpUp] dp
     *  (positive zooms in). */
    fun aim(dpUp: Float, range: ClosedFloatingPointRange<Float>) {
        targetOctaves = log2(zoomAt(dpUp, range))
    }

    /** The zoom the curve assigns to a spread's screen travel: nothing inside the dead
     *  zone, then [curve] over the octaves left between the origin and the end of the
     *  range in the pinch's direction. [dpOf] is its inverse. */
    fun zoomAt(dpUp: Float, range: ClosedFloatingPointRange<Float>): Float {
        // Origin is clamped so a begin() outside the current range still maps sensibly.
        val origin = this.origin.coerceIn(range)
        val free = (abs(dpUp) - deadZone).coerceAtLeast(0f)
        val up = dpUp > 0f
        // Octaves left in the pinch direction. Origin 1 with range 0.5..8 gives 3 up and 1 down.
        val span = span(origin, range, up)
        if (free <= 0f || span <= 0f) return origin
        // Up with span 3: travel = min(300, 0.4·3·220 = 264). Free travel of 264 dp gives curve(1)
        // = 1, so 3 octaves, zoom 8.
        val oct = curve(free / travel(span, up)) * span
        return (2f.pow(if (up) oct else -oct) * origin).coerceIn(range)
    }

    fun advance(dtSec: Float): Float {
        // Negative dt becomes 0, so the spring never runs backwards.
        val dt = dtSec.coerceIn(0f, maxDt)
        // Critically damped spring, semi-implicit Euler: glide in, no overshoot, stop.
        velocity = (velocity + (stiffness * stiffness * (targetOctaves - octaves) - 2f * stiffness * velocity) * dt)
            .coerceIn(-maxVel, maxVel)
        octaves += velocity * dt
        // Snapping once inside the thresholds stops endless micro-steps toward the target.
        if (settled) { octaves = targetOctaves; velocity = 0f }
        return zoom
    }

    companion object {
        /** Screen travel (dp) per zoom octave, before the curve's linear share. */
        private const val travelScale = 220.0f
        /** The longest travel (dp) a zoom-in can take. */
        private const val maxTravel = 300.0f
        /** Spread (dp) that maps to no zoom at all: a pinch must earn its movement. */
        private const val deadZone = 12.0f
        private const val stiffness = 5.0f
        private const val maxVel = 1.5f // octaves/s
        private const val maxDt = 0.05f // a stalled frame can't destabilise the spring

        /** The inverse of [zoomAt]: the spread travel (dp) that maps to [zoom] from [origin]. */
        fun dpOf(zoom: Float, origin: Float, range: ClosedFloatingPointRange<Float>): Float {
            val up = zoom >= origin
            val span = span(origin, range, up)
            if (span <= 0f) return 0f
            // Zooms past the range end clamp to the full travel. Any zoom off the origin lies past
            // the dead zone.
            val frac = (abs(log2(zoom) - log2(origin)) / span).coerceIn(0f, 1f)
            return (if (up) 1f else -1f) * (uncurve(frac) * travel(span, up) + if (frac > 0f) deadZone else 0f)
        }

        private fun span(origin: Float, range: ClosedFloatingPointRange<Float>, up: Boolean) =
            log2(if (up) range.endInclusive / origin else origin / range.start)

        /**
         * A zoom-out never needs more than 72 dp of travel; a zoom-in never more than 300.
         */
        private fun travel(span: Float, up: Boolean) = min(if (up) maxTravel else 72f,
            (1f - 0.6f) * span * travelScale)
        /** The spread curve: slow start (a fine nudge near the origin), accelerating through
         *  the middle (a wide spread goes deep), clamped to the full span at the end.
         *  d/dx = 0.4 + 1.8x² — no zero derivative anywhere, so the gain is continuous across
         *  the dead-zone edge. */
        private fun curve(x: Float) = (x.coerceIn(0f, 1f).let { (1f - 0.6f) * it + 0.6f * it * it * it })
        /** Inverse of [curve] (cubic root via Cardano — [curve] is monotone). */
        private fun uncurve(y: Float): Float {
            if (y <= 0f) return 0f
            // Dividing curve(x) = y by 0.6 gives x³ + (0.4/0.6)x − y/0.6 = 0. With p > 0 the
            // discriminant is positive, so there is one real root. For y = 1, x = 1.
            val p = (1f - 0.6f).toDouble() / 0.6f // depressed cubic t³ + pt + q = 0
            val q = -y.toDouble() / 0.6f
            val d = sqrt(q * q / 4 + p * p * p / 27)
            return (cbrt(-q / 2 + d) + cbrt(-q / 2 - d)).toFloat()
        }
    }
}
