package com.norbero.videshorts.screen.main

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import kotlin.math.atan2

/**
 * Streams the phone roll from the accelerometer, in degrees (0 = level),
 * smoothed over successive readings.
 */
class LevelSensor(
    private val context: Context,
    private val rotation: () -> Int,
    private val onRoll: (Float) -> Unit,
) : SensorEventListener {
    private var manager: SensorManager? = null
    /**
     * Not reset in stop(), so a restart resumes smoothing from the last value.
     */
    private var roll = 0f
    fun start() {
        val sm = context.getSystemService(SensorManager::class.java) ?: return
        manager = sm
        // Without an accelerometer nothing is registered and onRoll is never called.
        sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sm.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() {
        manager?.unregisterListener(this)
        // Cleared so a second stop() does nothing.
        manager = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Raw axes are fixed to the sensor, not the screen: rotate them into
        // the display frame first.
        val rolled = rollDegrees(event.values[0], event.values[1], rotation()).toFloat()
        // Moves 20% of the way toward each new reading, so jitter is damped. From 0, two readings
        // of 10 give 2, then 3.6.
        roll += (rolled - roll) * 0.2f
        onRoll(roll)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        /**
         * Signed tilt of the gravity vector for a display spun to [rotation]
         * quarter-turns from natural portrait, in degrees (0 = level).
         * [x]/[y] are the raw accelerometer axes measured in the sensor's
         * natural frame: +x toward the device's right, +y toward the top edge.
         */
        fun rollDegrees(x: Float, y: Float, rotation: Int): Float {
            // Swaps and negates axes so sx and sy follow the screen's right and top.
            val (sx, sy) = when (rotation) {
                Surface.ROTATION_90 -> -y to x
                Surface.ROTATION_180 -> -x to -y
                Surface.ROTATION_270 -> y to -x
                else -> x to y
            }
            // Upright and level gives sx = 0 with sy positive, which is 0°. Equal sx and sy gives
            // 45°.
            return Math.toDegrees(atan2(sx, sy).toDouble()).toFloat()
        }
    }
}
