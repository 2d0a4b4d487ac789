/*
 * For each emitted shot list, reloads the waveform first, then hands the list to updateShots.
 */
package com.norbero.videshorts.screen.preview

import kotlinx.coroutines.flow.FlowCollector

class PreviewShotsCollector(private val activity: PreviewActivity) : FlowCollector<List<ShotItem>> {

    override suspend fun emit(value: List<ShotItem>) {
        activity.loadWaveform()
        activity.updateShots(value)
    }

}
