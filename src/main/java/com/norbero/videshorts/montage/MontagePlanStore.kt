package com.norbero.videshorts.montage

import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Reads and writes `plan.json` per session directory.
 */
@Singleton
class MontagePlanStore @Inject constructor(
    private val rootDir: File,
) {
    /**
     * Unknown keys are skipped, so a plan.json with extra fields still loads instead of being
     * logged as bad and treated as absent.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun sessionDir(dirname: String): File = File(rootDir, dirname)

    /** A name for a new session: the time in seconds, or the next free second on a clash. */
    fun newDirname(): String {
        var seconds = System.currentTimeMillis() / 1000
        while (sessionDir(seconds.toString()).exists()) seconds++
        return seconds.toString()
    }

    /** All session directories under the root, regardless of contents. */
    fun sessionDirs(): List<File> =
        rootDir
            .listFiles()
            ?.filter { it.isDirectory && it.name.matches(SESSION_REGEX) }
            .orEmpty()

    /**
     * Sessions with no readable plan or no shots are left out. Names are all digits, so toLong
     * sorts numerically, newest first: "10" comes before "9".
     */
    fun sessions(): List<Session> =
        sessionDirs()
            .mapNotNull { dir ->
                val plan = load(dir.name)
                if (plan != null && plan.shots.isNotEmpty()) {
                    Session(dirname = dir.name, plan = plan)
                } else {
                    null
                }
            }.sortedByDescending { it.dirname.toLong() }

    /**
     * The plan, restricted to shots whose raw file is on disk and
     * (optionally) whose position fits in the recipe, sorted by position.
     */
    fun loadAlive(
        dirname: String,
        positions: Int? = null,
    ): MontagePlan? {
        // A shot is dropped if its order is outside 1..positions or its raw file is missing; the
        // survivors are sorted by order.
        val saved = load(dirname) ?: return null
        val dir = sessionDir(dirname)
        return saved.copy(
            shots =
                saved.shots
                    .filter { s ->
                        val alive = positions == null || s.order in 1..positions
                        alive && File(dir, s.rawName).exists()
                    }.sortedBy { it.order },
        )
    }

    fun load(dirname: String): MontagePlan? {
        val file = File(sessionDir(dirname), "plan.json")
        if (!file.exists()) return null
        // A decode failure is logged and counts as no plan, so one bad session does not break
        // listing the others.
        return try {
            json.decodeFromString<MontagePlan>(file.readText())
        } catch (e: SerializationException) {
            Timber.w(e, "bad plan in %s", dirname)
            null
        } catch (e: IllegalArgumentException) {
            Timber.w(e, "bad plan in %s", dirname)
            null
        }
    }

    fun save(
        dirname: String,
        plan: MontagePlan,
    ) {
        val dir = sessionDir(dirname)
        dir.mkdirs()
        // Write via a temp file + rename so a crash mid-write leaves the old
        // plan intact rather than a truncated one that fails to parse.
        val tmp = File(dir, "plan.json.tmp")
        tmp.writeText(json.encodeToString(plan))
        val target = File(dir, "plan.json")
        // renameTo reports failure by returning false, so error() turns it into an
        // IllegalStateException.
        if (!tmp.renameTo(target)) {
            error("cannot save plan to $dir")
        }
    }

    companion object {
        /**
         * The pattern is anchored and needs at least one digit, so an empty name or a name like
         * "12a" never counts as a session.
         */
        val SESSION_REGEX = Regex("^[0-9]+$")
    }
}
