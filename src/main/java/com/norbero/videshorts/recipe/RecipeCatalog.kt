package com.norbero.videshorts.recipe

import android.content.Context
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.lang
import com.norbero.videshorts.extension.localized
import com.norbero.videshorts.service.SiteHttp
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The online recipe catalog on the install site: `recipes/index.json` lists the entries, and each
 * entry's files (recipe.json plus its music) sit in `recipes/<id>/`. An installed entry is a custom
 * recipe in [RecipeRepository.customRoot], with the catalog version it came from beside it.
 */
@Singleton
class RecipeCatalog @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recipes: RecipeRepository,
) {
    enum class State { NEW, UPDATE, INSTALLED }

    @Serializable
    data class Index(val recipes: List<Entry> = emptyList(), val updated: String? = null)

    @Serializable
    data class Entry(
        val id: String,
        val version: Int = 1,
        @SerialName("name") private val names: Map<String, String> = emptyMap(),
        @SerialName("about") private val abouts: Map<String, String> = emptyMap(),
        /** The track's credit. */
        val source: String? = null,
        val shots: Int = 0,
        val seconds: Int = 0,
        val bpm: Int? = null,
        /** File names under `recipes/<id>/`. */
        val files: List<String> = emptyList(),
    ) {
        fun name(lang: Lang): String = LocalText.of(names).get(lang).ifEmpty { id }

        fun about(lang: Lang): String? = LocalText.of(abouts).get(lang).ifEmpty { null }

        /** "5 shots · 14 s", with the tempo when the index gives one. */
        fun describe(context: Context): String {
            val shotsText = context.resources.getQuantityString(R.plurals.recipe_catalog_shots, shots, shots)
            val text = context.getString(R.string.recipe_catalog_summary, shotsText, seconds)
            return bpm?.let { context.getString(R.string.recipe_catalog_beat, text, it) } ?: text
        }
    }

    suspend fun fetch(): Index = withContext(Dispatchers.IO) {
        val res = context.localized()
        val raw = try {
            SiteHttp.open(INDEX_URL).let { connection ->
                try {
                    connection.inputStream.bufferedReader().readText()
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: IOException) {
            throw IOException(res.getString(R.string.service_site_offline), e)
        }
        try {
            SiteHttp.json.decodeFromString<Index>(raw)
        } catch (e: Exception) {
            throw IOException(res.getString(R.string.service_site_unreadable, res.getString(R.string.service_catalog_index)), e)
        }
    }

    /** Not installed, installed from an older catalog version, or up to date. */
    fun state(entry: Entry): State {
        if (recipes.byId(entry.id) == null) return State.NEW
        val installed = File(File(recipes.customRoot, entry.id), VERSION_FILE)
            .takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull() ?: 0
        return if (installed < entry.version) State.UPDATE else State.INSTALLED
    }

    /**
     * Downloads the entry's files into a hidden folder, checks that they make the entry's recipe,
     * then puts the folder in place of any earlier install and returns the loaded recipe.
     */
    suspend fun install(entry: Entry, progress: suspend (String) -> Unit): Recipe = withContext(Dispatchers.IO) {
        val res = context.localized()
        // A leading dot keeps the half-downloaded folder out of RecipeRepository's list.
        val part = File(recipes.customRoot, ".${entry.id}.part")
        part.deleteRecursively()
        part.mkdirs()
        try {
            for (file in entry.files.map { File(it).name }) {
                progress(res.getString(R.string.service_catalog_downloading, file))
                var lastPercent = -1
                try {
                    val connection = SiteHttp.open("$SITE_BASE${entry.id}/$file")
                    try {
                        SiteHttp.download(context, connection, File(part, file), MAX_FILE_BYTES) { done, expected ->
                            val percent = if (expected > 0) (done * 100 / expected).toInt() else -1
                            if (percent >= 0 && percent != lastPercent) {
                                lastPercent = percent
                                progress(res.getString(R.string.service_catalog_downloading_percent, file, percent))
                            }
                        }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: IOException) {
                    throw IOException(res.getString(R.string.service_catalog_file_failed, file), e)
                }
            }
            val recipe = runCatching { RecipeParser.parse(File(part, RECIPE_FILE).readText(), context.lang()) }.getOrNull()
            if (recipe == null || recipe.id != entry.id || !File(part, recipe.music.file).isFile) {
                throw IOException(res.getString(R.string.service_catalog_file_corrupted, RECIPE_FILE))
            }
            File(part, VERSION_FILE).writeText(entry.version.toString())
            val dir = File(recipes.customRoot, entry.id)
            dir.deleteRecursively()
            if (!part.renameTo(dir)) throw IOException("cannot move ${part.name}")
            recipes.reload()
            recipes.byId(entry.id) ?: error("installed recipe ${entry.id} failed to load")
        } finally {
            part.deleteRecursively()
        }
    }

    companion object {
        private const val SITE_BASE = "https://downloads.example/recipes/"
        private const val INDEX_URL = "${SITE_BASE}index.json"
        private const val RECIPE_FILE = "recipe.json"
        private const val VERSION_FILE = "catalog-version"
        private const val MAX_FILE_BYTES = 30L * 1024 * 1024 // upper bound for one file, the music
    }
}
