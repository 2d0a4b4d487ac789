package com.norbero.videshorts.screen.preview

import com.norbero.videshorts.montage.Narration
import java.io.File

/** Flush the plan and delete [current]'s clip from disk. Returns whether the old file was removed. */
internal suspend fun PreviewViewModel.removeNarrationFile(current: Narration): Boolean {
    planStore.save(dirname, plan)
    // Runs after the save; a missing file yields false, not an exception.
    return File(planStore.sessionDir(dirname), current.clip).delete()
}
