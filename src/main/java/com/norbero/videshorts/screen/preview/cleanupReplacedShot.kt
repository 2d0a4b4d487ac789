package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.montage.RecordedShot
import com.norbero.videshorts.montage.SeriesEdits
import com.norbero.videshorts.service.ShotWorker
import java.io.File

/**
 * Save the plan, delete [previous]'s raw file unless it is the same file as the new [raw],
 * then invalidate the shots that [change] marks as stale.
 */
internal suspend fun PreviewViewModel.cleanupReplacedShot(
    dir: File,
    previous: RecordedShot,
    change: SeriesEdits.Change,
    raw: File,
) {
    planStore.save(dirname, plan)
    // File equality compares paths, so a new shot that reuses the old raw name keeps the file just
    // written.
    val stale = File(dir, previous.rawName).takeIf { it != raw }
    stale?.delete()
    ShotWorker.invalidate(context, dir, dirname, change.stale)
}
