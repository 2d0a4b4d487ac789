/*
 * Returns the waveform for a recipe's music by checking an in-memory map first, then a file on
 * disk, and only then decoding the music file and saving the result to both. The whole lookup runs
 * on the IO dispatcher inside one mutex, so concurrent callers queue behind a single load rather
 * than decoding the same audio in parallel.
 */
package com.norbero.videshorts.service

import android.content.Context
import com.norbero.videshorts.montage.Waveform
import com.norbero.videshorts.recipe.Recipe
import com.norbero.videshorts.recipe.RecipeRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

/** Loads and caches [Waveform]s for recipe music. Building one decodes audio,
 *  so at most one load runs at a time. */
@Singleton
class WaveformStore @Inject constructor(
  @ApplicationContext private val context: Context,
  private val recipes: RecipeRepository,
) {

  /**
   * Keyed by recipe id and read or written only while the mutex is held.
   */
  private val memory = HashMap<String, Waveform>()
  private val mutex = Mutex()

  suspend fun get(recipe: Recipe): Waveform? = withContext(Dispatchers.IO) {
    mutex.withLock {
      // This return leaves the whole withContext block, and withLock still releases the mutex on
      // the way out.
      memory[recipe.id]?.let { return@withContext it }
      val source = recipes.musicFile(recipe)
      val cacheFile = if (recipes.isCustom(recipe)) {
        File(source.parentFile, "waveform.bin")
      } else {
        // Non-custom caches include the source's byte length in the name, so a music file of a
        // different size maps to a new cache file.
        File(context.cacheDir, "waveforms/${recipe.id}-${source.length()}.bin")
      }
      Waveform.load(cacheFile)?.let {
        memory[recipe.id] = it
        return@withContext it
      }
      // Any exception from decoding, building or saving is logged and turned into null without
      // touching memory, so a later call tries again.
      try {
        val builder = Waveform.Builder(8000)
        AudioDecoder.decodeTo(
          source, 8000, 10_800,
          object : AudioDecoder.SampleSink {
            override fun add(v: Float) = builder.add(v)
            override val size: Long get() = builder.size
          },
        )
        builder.build().also {
          it.save(cacheFile)
          memory[recipe.id] = it
        }
      } catch (e: Exception) {
        Timber.w(e, "waveform for %s", recipe.id)
        null
      }
    }
  }
}
