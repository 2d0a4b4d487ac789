/*
 * Persists app settings and the current series' recipe and session in Android shared preferences
 * through Krate property delegates, so each property reads or writes its stored key on every
 * access. Hilt supplies one app-wide instance built on the application context. The companion
 * object names every key, including several that no property here reads. startSeries changes the
 * two identity properties together.
 */
package com.norbero.videshorts.data

import android.content.Context
import androidx.annotation.Keep
import dagger.hilt.android.qualifiers.ApplicationContext
import hu.autsoft.krate.SimpleKrate
import hu.autsoft.krate.booleanPref
import hu.autsoft.krate.default.withDefault
import hu.autsoft.krate.intPref
import hu.autsoft.krate.stringPref
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stops the class from being stripped or renamed by code shrinking.
 */
@Keep
@Singleton
class Preferences @Inject constructor(@ApplicationContext context: Context) : SimpleKrate(context) {

    // ───── IDs and file names (a default "" means unset) ─────
    var recipeId by stringPref(KEY_RECIPE_ID).withDefault("")
    var sessionDirname by stringPref(KEY_SESSION).withDefault("")

    // ───── Settings ─────
    var maxSlots by stringPref(KEY_MAX_SLOTS).withDefault("2")
    /**
     * Read from storage on every access; the default applies only while the key has never been
     * written.
     */
    var onionAlpha by intPref(KEY_ONION_ALPHA).withDefault(45)
    var lastGenre by stringPref(KEY_LAST_GENRE).withDefault("")    // last used genre
    var slowMotion by booleanPref(KEY_SLOW_MOTION).withDefault(false)
    var hwEncoder by booleanPref(KEY_HW_ENCODER).withDefault(true)
    /**
     * Holds a recorded hardware encoder failure, kept separate from the hwEncoder switch, which
     * still defaults to true.
     */
    var hwEncoderFailure by stringPref(KEY_HW_ENCODER_FAILURE).withDefault("")  // "" = none recorded
    // Recording guides
    var showGrid by booleanPref(KEY_GUIDE_GRID).withDefault(false)     // rule-of-thirds overlay
    var showLevel by booleanPref(KEY_GUIDE_LEVEL).withDefault(false)   // horizon level

    companion object {
        const val KEY_PROJECTS = "projects"

        const val KEY_RECIPE_ID = "recipe_id"
        const val KEY_SESSION = "session_dirname"

        // These keys, like KEY_PROJECTS above, back no delegate property in this class.
        const val KEY_NEW_SESSION = "new_session"
        const val KEY_IMPORT_TRACK = "import_track"
        const val KEY_DELETE_RECIPE = "delete_recipe"

        // Settings keys
        const val KEY_MAX_SLOTS = "max_slots"
        const val KEY_ONION_ALPHA = "onion_alpha"
        const val KEY_SLOW_MOTION = "slow_motion"
        const val KEY_HW_ENCODER = "hw_encoder"
        const val KEY_HW_ENCODER_FAILURE = "hw_encoder_failure"
        const val KEY_ENCODER_BENCH = "encoder_bench"

        const val KEY_DRAFT_SESSION = "draft_session"
        const val KEY_LAST_GENRE = "last_genre"
        const val KEY_CATALOG = "catalog"

        // Guides
        const val KEY_GUIDE_GRID = "guide_grid"
        const val KEY_GUIDE_LEVEL = "guide_level"

        // Language
        const val KEY_LANGUAGE = "language"
        const val KEY_VERSION = "version"

        // Storyboard
        const val KEY_STORYBOARD = "storyboard"

        // Update checker
        const val KEY_CHECK_UPDATE = "check_update"
    }

    /** Starts a new series: clears the current session and stores the given recipe id. */
    fun startSeries(recipeId: String) {
        // Cleared first so the old session directory is never left paired with the new recipe id.
        sessionDirname = ""
        this.recipeId = recipeId
    }
}
