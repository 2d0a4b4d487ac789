package com.norbero.videshorts.screen.main

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import kotlin.math.hypot

/**
 * The device's lens map: every camera grouped by facing, each placed on a shared zoom
 * scale relative to the first lens of its facing, plus a selector that pins a binding to
 * one camera.
 */
class CameraLenses(infos: List<CameraInfo>) {
    class Lens(
        val info: CameraInfo,
        val id: String,
        private val facing: Int,
        /** The lens's home zoom on the global scale. */
        val baseZoom: Float,
        private val minRatio: Float,
        private val maxRatio: Float,
    ) {
        val minZoom get() = baseZoom * minRatio
        val maxZoom get() = baseZoom * maxRatio
        /**
         * Global range is baseZoom times the lens ratios. Base 2 with ratios 1..5 covers 2..10,
         * and ratioFor(3) gives 1.5.
         */
        fun covers(zoom: Float) = zoom in minZoom..maxZoom
        fun ratioFor(zoom: Float) = (zoom / baseZoom).coerceIn(minRatio, maxRatio)

        /** The filtered selector that pins a binding to THIS lens by its camera id. */
        val selector: CameraSelector
            get() = CameraSelector.Builder()
                .addCameraFilter { list ->
                    list.filter { Camera2CameraInfo.from(it).cameraId == id }
                }
                .build()
    }

    private data class Raw(
        val info: CameraInfo,
        val id: String,
        val facing: Int,
        /** Focal length over the sensor diagonal, comparable across sensors. */
        val eqFocal: Float?,
        val min: Float,
        val max: Float,
    )

    private val byFacing: Map<Int, List<Lens>>

    init {
        /**
         * Cameras that report no facing are left out of every group.
         */
        val raws = infos.mapNotNull { info ->
            val c2 = Camera2CameraInfo.from(info)
            val facing = c2.getCameraCharacteristic(CameraCharacteristics.LENS_FACING) ?: return@mapNotNull null
            val focal = c2.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull()
            val size = c2.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
            // Without a focal length or a positive sensor size, eqFocal stays null and there is no
            // division by zero.
            val eqFocal = if (focal != null && size != null && size.width > 0f && size.height > 0f)
                focal / hypot(size.width.toDouble(), size.height.toDouble()).toFloat() else null
            // With no zoom state yet, the lens's range collapses to 1..1.
            val zoom = info.zoomState.value
            Raw(info, c2.cameraId, facing, eqFocal, zoom?.minZoomRatio ?: 1f, zoom?.maxZoomRatio ?: 1f)
        }
        /**
         * The first lens in infos order becomes 1x for its facing. For example, eqFocal 0.2 as
         * base and 0.4 for another lens gives that lens baseZoom 2.
         */
        byFacing = raws.groupBy { it.facing }.mapValues { (_, lenses) ->
            // Place every lens relative to the first lens of its facing; without focal
            // data a lens stays at 1x.
            val base = lenses.first().eqFocal
            lenses.map {
                val ratio = if (base != null && it.eqFocal != null) it.eqFocal / base else 1f
                Lens(it.info, it.id, it.facing, ratio, it.min, it.max)
            }
        }
    }

    fun lenses(facing: Int): List<Lens> = byFacing[facing] ?: emptyList()
    fun default(facing: Int): Lens? = lenses(facing).firstOrNull()

    fun hasFacing(facing: Int): Boolean = lenses(facing).isNotEmpty()

    /** The zoom range a facing actually offers: the union of its lenses' global ranges. */
    fun range(facing: Int): ClosedFloatingPointRange<Float> {
        val lenses = lenses(facing)
        if (lenses.isEmpty()) return 1f..1f
        return lenses.minOf { it.minZoom }..lenses.maxOf { it.maxZoom }
    }

    /** The lens that serves a global zoom: among the lenses covering it, the one homed
     *  highest at or below that zoom; failing that, the covering lens homed lowest. */
    fun bestFor(facing: Int, zoom: Float): Lens? {
        val lenses = lenses(facing)
        val covering = lenses.filter { it.covers(zoom) }
        // The 0.001 slack keeps float error from demoting a lens at its own home zoom. With homes
        // 1 and 2 both covering 3, the lens homed at 2 wins. Returns null when no lens covers the
        // zoom.
        return covering.filter { it.baseZoom <= zoom + 0.001f }.maxByOrNull { it.baseZoom }
            ?: covering.minByOrNull { it.baseZoom }
    }
}
