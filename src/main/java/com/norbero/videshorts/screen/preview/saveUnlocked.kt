package com.norbero.videshorts.screen.preview

/** Persist the live plan. */
internal suspend fun PreviewViewModel.saveUnlocked() {
    planStore.save(dirname, plan)
}
