package com.norbero.videshorts.screen.preview

/** Persist the plan after the window has been shifted. */
internal suspend fun PreviewViewModel.saveWindow() {
    planStore.save(dirname, plan)
}
