/*
 * Forwards each emitted playback position to the activity's showPlaying method.
 */
package com.norbero.videshorts.screen.preview

import kotlinx.coroutines.flow.FlowCollector

class PreviewPlayingCollector(
    private val activity: PreviewActivity) : FlowCollector<Long> {

    override suspend fun emit(position: Long) {
        activity.showPlaying(position)
    }

}
