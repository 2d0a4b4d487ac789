package com.norbero.videshorts.recipe

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import com.norbero.videshorts.extension.lang
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Loads built-in + custom [Recipe]s from two sources, parsing each `recipe.json` in the active
 * language with [RecipeParser]. Loaded at most once per language and cached. A broken or
 * duplicate-id recipe is skipped with a warning, never crashing.
 *
 * Built-ins live in `assets/recipes/<id>/` and are read-only ([Source.Asset]). Customs
 * live in `filesDir/recipes/<id>/` and are deletable ([Source.Local]).
 */
@Singleton
class RecipeRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /** Where a recipe's bundle lives (built-in asset vs user file). */
    private sealed class Source {
        class Asset(val dir: String) : Source()  // path under assets/recipes/
        class Local(val dir: File) : Source()    // real folder under filesDir/recipes/
    }

    /**
     * Pairing the language with its list lets one volatile write publish both together.
     */
    private class Loaded(val lang: Lang, val recipes: List<Pair<Recipe, Source>>)

    @Volatile private var loaded: Loaded? = null

    /**
     * Cache is keyed by language: a language change makes the next call rebuild the whole list.
     */
    private fun all(): List<Pair<Recipe, Source>> {
        val lang = lang()
        val cached = loaded
        if (cached != null && cached.lang == lang) return cached.recipes

        // Double-checked: re-read under the lock so concurrent first callers load only once.
        synchronized(this) {
            val recheck = loaded
            if (recheck != null && recheck.lang == lang) return recheck.recipes

            val recipes = loadAll(lang)
            loaded = Loaded(lang, recipes)
            return recipes
        }
    }

    private fun lang(): Lang = context.lang()

    private fun loadAll(lang: Lang): List<Pair<Recipe, Source>> {
        val out = mutableListOf<Pair<Recipe, Source>>()

        // Built-ins (read-only assets, one subfolder each).
        val am = context.assets
        // Sorted so order is stable; built-ins load before customs, so a custom reusing a built-in
        // id is skipped as duplicate.
        val builtinIds = am.list("recipes")?.sorted().orEmpty()
        for (id in builtinIds) {
            val files = am.list("recipes/$id")?.toList().orEmpty()
            load(id, files, Source.Asset(id), lang, out) {
                am.open("recipes/$id/$RECIPE_FILE").bufferedReader().use { it.readText() }
            }
        }

        // Customs (real subfolders under filesDir/recipes/, deletable).
        val customDirs = customRoot.listFiles()
            ?.filter { it.isDirectory && !it.name.startsWith(".") }
            ?.sortedBy { it.name }
            .orEmpty()
        for (dir in customDirs) {
            load(dir.name, dir.list()?.toList().orEmpty(), Source.Local(dir), lang, out) {
                File(dir, RECIPE_FILE).readText()
            }
        }
        return out
    }

    /** Adds a recipe to [into] if valid and matching its bundle contents, else logs and skips. */
    private fun load(
        name: String,
        files: List<String>,
        source: Source,
        lang: Lang,
        into: MutableList<Pair<Recipe, Source>>,
        read: () -> String,
    ) {
        // A folder without recipe.json is skipped silently, with no warning.
        if (RECIPE_FILE !in files) return
        try {
            val recipe = RecipeParser.parse(read(), lang)
            // The music file must sit in the same bundle folder as recipe.json.
            if (recipe.music.file !in files)
                throw RecipeException("music.default '${recipe.music.file}' not found in $name")
            // First occurrence wins; later recipes with the same id are dropped.
            if (into.any { it.first.id == recipe.id })
                throw RecipeException("duplicate recipe id '${recipe.id}'")
            // Template recipes are expanded for this track now, so downstream only
            // ever sees a fixed shot list.
            into.add(expand(recipe, source) to source)
        } catch (e: RecipeException) {
            Timber.w("skip recipe %s: %s", name, e.message)
        } catch (e: Exception) {
            // Catches non-recipe failures too, such as an unreadable music duration from expand.
            Timber.w(e, "skip recipe %s", name)
        }
    }

    /** Expands a template recipe to as many shots as its music allows (capped). */
    @Throws(RecipeException::class)
    private fun expand(recipe: Recipe, source: Source): Recipe {
        val template = recipe.template ?: return recipe
        val beatMs = recipe.music.beatMs ?: throw RecipeException("template requires bpm")
        // Example: 4 beats at 500 ms per beat gives 2,000 ms per shot.
        val shotMs = template.beats * beatMs
        // Example: a 61,000 ms track starting at 1,000 ms leaves 60,000 ms, i.e. 30 shots of 2,000
        // ms.
        val available = musicDurationMs(source, recipe.music.file) - recipe.music.startMs
        val maxShots = (available / shotMs).toInt().coerceAtMost(5000)
        if (maxShots < 1) throw RecipeException("track shorter than one shot")
        return recipe.expanded(maxShots, 30)
    }

    // ---- Public API -------------------------------------------------------

    val recipes: List<Recipe>
        get() = all().map { it.first }

    /** Recipes the recut can produce (drafts excluded). */
    val recutTargets: List<Recipe>
        get() = recipes.filterNot { it.draft }

    /** The first draft recipe, if any. */
    fun draft(): Recipe? = recipes.firstOrNull { it.draft }

    /** Deletable custom-recipe root. */
    val customRoot: File
        get() = File(context.filesDir, "recipes")

    fun byId(id: String?): Recipe? = id?.let { wanted -> recipes.firstOrNull { it.id == wanted } }

    /** True when the recipe lives in the deletable custom root (built-ins are read-only assets). */
    fun isCustom(recipe: Recipe): Boolean = source(recipe) is Source.Local

    /** The default recipe: the first loaded one; throws when none is valid. */
    fun default(): Recipe = recipes.firstOrNull() ?: error("no valid recipes in assets/recipes")

    /**
     * Only drops the cache; the next access reloads lazily.
     */
    fun reload() { loaded = null }

    /** Deletes a custom recipe's folder and reloads. No-op for a built-in. */
    fun deleteCustom(recipe: Recipe) {
        val s = source(recipe)
        // Built-ins have no folder to delete, but the cache is still cleared.
        if (s is Source.Local) s.dir.deleteRecursively()
        reload()
    }

    /**
     * A recipe's music as a real file. Locals resolve directly; asset built-ins are copied
     * into cache when missing or of a different size.
     */
    fun musicFile(recipe: Recipe): File = when (val s = source(recipe)) {
        is Source.Local -> File(s.dir, recipe.music.file)
        is Source.Asset -> {
            val cached = File(File(context.cacheDir, "recipes/${recipe.id}"), recipe.music.file)
            // Only the length is compared, so a cached copy of equal size is reused as is.
            val assetSize = context.assets.openFd(musicAssetPath(s.dir, recipe.music.file)).use { it.length }
            if (!cached.exists() || cached.length() != assetSize) {
                cached.parentFile?.mkdirs()
                context.assets.open(musicAssetPath(s.dir, recipe.music.file))
                    .use { input -> cached.outputStream().use { input.copyTo(it) } }
            }
            cached
        }
    }

    /** Real duration of [recipe]'s music; throws when unreadable. */
    fun musicDurationMs(recipe: Recipe): Long =
        musicDurationMs(source(recipe), recipe.music.file)

    /** Duration of [file] read through its real [Source]; throws when unreadable. */
    private fun musicDurationMs(source: Source, file: String): Long {
        val mmr = MediaMetadataRetriever()
        return try {
            when (source) {
                is Source.Asset -> context.assets
                    .openFd(musicAssetPath(source.dir, file))
                    .use { afd ->
                        mmr.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        // Null when the duration is missing or not numeric; that becomes an error
                        // after the retriever is freed.
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    }
                is Source.Local -> {
                    mmr.setDataSource(File(source.dir, file).path)
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                }
            }
        } finally {
            // close() exists only from API 29; older releases need release().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mmr.close() else mmr.release()
        }
            ?: error("cannot read duration of $file")
    }

    private fun musicAssetPath(dir: String, file: String) = "$RECIPES_ASSET_ROOT/$dir/$file"

    /**
     * Throws when the recipe is not in the current list, e.g. after deletion or a language change.
     */
    private fun source(recipe: Recipe): Source =
        all().first { it.first.id == recipe.id }.second

    companion object {
        private const val RECIPE_FILE = "recipe.json"
        private const val RECIPES_ASSET_ROOT = "recipes"
    }
}
