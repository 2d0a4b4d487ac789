/*
 * Passes each emitted path string to the activity's openRecut method.
 */
package com.norbero.videshorts.screen.preview

import kotlinx.coroutines.flow.FlowCollector

class PreviewRecutCollector(private val activity: PreviewActivity) : FlowCollector<String> {

    override suspend fun emit(path: String) {
        activity.openRecut(path)
    }

}
