/*
 * Turns storyboard pieces into localized phrases for Storyboard.Words, each method formatting one
 * resource string or plural with the numbers and seconds strings that Storyboard passes in.
 * Seconds arrive already formatted as strings and are inserted unchanged; transition is the only
 * method that builds on another one, reusing seconds for its tail.
 */
package com.norbero.videshorts.screen

import android.content.Context
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.norbero.videshorts.R
import com.norbero.videshorts.montage.Storyboard
import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.TransitionType
import com.norbero.videshorts.recipe.label
import java.util.Locale

/** [Storyboard.Words] for the app: the same resource strings the rest of the UI formats with. */
class StoryboardWords(private val context: Context) : Storyboard.Words {
  private val res: Resources = context.resources

  /**
   * A null total drops the "of total" form: order 3 with total 5 formats camera_shot_of with 3 and
   * 5, while total null formats camera_shot with 3 alone.
   */
  override fun shot(order: Int, total: Int?): String =
    if (total != null) context.getString(R.string.camera_shot_of, order, total)
    else context.getString(R.string.camera_shot, order)

  override fun type(type: ShotType): String = type.label(context)
  override fun seconds(sec: String): String = context.getString(R.string.camera_seconds, sec)

  override fun transition(type: TransitionType, sec: String): String {
    // The label is lowercased with the first configured locale, or Locale.ROOT when the list is
    // empty, then joined by a space to the seconds phrase; a label Fade with sec 0.5 gives fade
    // followed by the camera_seconds text for 0.5.
    val name = type.label(context)
      .lowercase(ConfigurationCompat.getLocales(res.configuration)[0] ?: Locale.ROOT)
    return "$name ${seconds(sec)}"
  }

  override fun sound(percent: Int): String =
    context.getString(R.string.camera_sound_mic, percent)

  override fun record(sec: String): String =
    context.getString(R.string.camera_record_at_least, sec)

  /**
   * The outer plural form is chosen by maxShots, while the beats phrase, itself a plural chosen by
   * beats, goes in as the third format argument.
   */
  override fun template(type: String, sec: String, beats: Int, maxShots: Int): String =
    res.getQuantityString(R.plurals.camera_template, maxShots,
      type, sec, res.getQuantityString(R.plurals.camera_beats, beats, beats), maxShots)

  override fun openSummary(maxShots: Int, slotSec: String): String =
    context.getString(R.string.camera_open_summary, maxShots, slotSec)

  /**
   * shots both selects the plural form and fills the first format argument.
   */
  override fun fixedSummary(shots: Int, sec: String): String =
    res.getQuantityString(R.plurals.camera_fixed_summary, shots, shots, sec)
}
