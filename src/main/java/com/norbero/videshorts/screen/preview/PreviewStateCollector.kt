/*
 * The state value itself is ignored, and any emission just makes the activity rebuild its options
 * menu.
 */
package com.norbero.videshorts.screen.preview

import kotlinx.coroutines.flow.FlowCollector

class PreviewStateCollector(private val activity: PreviewActivity) : FlowCollector<PreviewState> {

    override suspend fun emit(state: PreviewState) {
        activity.invalidateOptionsMenu()
    }

}
