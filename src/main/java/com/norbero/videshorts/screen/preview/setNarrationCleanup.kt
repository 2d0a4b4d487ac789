package com.norbero.videshorts.screen.preview

import java.io.File

/** Save the plan and delete [old]'s file when it has been replaced and is distinct from [clip]. */
internal fun PreviewViewModel.setNarrationCleanup(old: String?, clip: String?, dir: File) {
    planStore.save(dirname, plan)
    // Skipped when nothing was set before or the new clip reuses the same name.
    if (old != null && old != clip) File(dir, old).delete()
}
