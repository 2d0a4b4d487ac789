/*
 * Mirrors camera availability into a caller-owned mutable set of camera IDs, adding each ID that
 * becomes available and removing it when unavailable.
 */
package com.norbero.videshorts.service

import android.hardware.camera2.CameraManager

private class BusyCameraCallback(
    private val available: MutableSet<String>,
) : CameraManager.AvailabilityCallback() {
    override fun onCameraAvailable(cameraId: String) { available.add(cameraId) }
    /**
     * Removing an ID that is not in the set leaves the set unchanged.
     */
    override fun onCameraUnavailable(cameraId: String) { available.remove(cameraId) }
}
