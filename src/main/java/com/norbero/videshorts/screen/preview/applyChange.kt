package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.montage.SeriesEdits
import com.norbero.videshorts.service.ShotWorker

/**
 * Save the plan after an edit and invalidate the shots that [change] marks as stale.
 */
internal suspend fun PreviewViewModel.applyChange(change: SeriesEdits.Change) {
    // The plan on disk already reflects the edit before invalidation runs.
    planStore.save(dirname, plan)
    ShotWorker.invalidate(context, planStore.sessionDir(dirname), dirname, change.stale)
}
