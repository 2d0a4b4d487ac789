package com.norbero.videshorts.service

import com.norbero.videshorts.data.Preferences
import com.norbero.videshorts.montage.MontagePlanStore
import com.norbero.videshorts.montage.Recutter
import com.norbero.videshorts.montage.Slots
import com.norbero.videshorts.recipe.Recipe
import java.io.File
import java.io.IOException
import java.nio.file.Files
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Recuts a project onto another recipe: the same takes, re-planned with [Recutter.replan], go into
 * a new session, which becomes the current one. The source project is left as it was.
 */
@Singleton
class SessionRecutter @Inject constructor(
    private val planStore: MontagePlanStore,
    private val preferences: Preferences,
) {
    data class Result(val dirname: String, val stats: Recutter.Stats)

    /** Not one take fits the target recipe; [stats] tells why. */
    class NothingFits(val stats: Recutter.Stats) : Exception("nothing fits: $stats")

    suspend fun recut(dirname: String, target: Recipe): Result = withContext(Dispatchers.IO) {
        val source = planStore.load(dirname) ?: throw IOException("no plan in $dirname")
        val (plan, stats) = Recutter.replan(source, target, Slots.setting(preferences.maxSlots))
        if (stats.placed == 0) throw NothingFits(stats)

        val newDirname = planStore.newDirname()
        val from = planStore.sessionDir(dirname)
        val to = planStore.sessionDir(newDirname).apply { mkdirs() }
        // The raws keep their names (Recutter keeps each clip); a hard link saves the copy.
        for (name in plan.shots.map { it.rawName } + listOfNotNull(plan.narration?.clip)) {
            val raw = File(from, name)
            if (!raw.exists()) continue
            runCatching { Files.createLink(File(to, name).toPath(), raw.toPath()) }
                .onFailure { raw.copyTo(File(to, name), overwrite = true) }
        }
        planStore.save(newDirname, plan)
        preferences.recipeId = target.id
        preferences.sessionDirname = newDirname
        Result(newDirname, stats)
    }
}
