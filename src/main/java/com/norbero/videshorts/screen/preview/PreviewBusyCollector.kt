/*
 * While busy is true, the replace and export buttons are disabled, and false re-enables them; the
 * options menu is then rebuilt.
 */
package com.norbero.videshorts.screen.preview

import kotlinx.coroutines.flow.FlowCollector

class PreviewBusyCollector(private val activity: PreviewActivity) : FlowCollector<Boolean> {

    override suspend fun emit(busy: Boolean) {
        activity.binding.panel.btnReplace.isEnabled = !busy
        activity.binding.panel.btnExport.isEnabled = !busy
        activity.invalidateOptionsMenu()
    }

}
