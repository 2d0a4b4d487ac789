package com.norbero.videshorts.extension

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import com.norbero.videshorts.recipe.Lang

/** Language of the [localized] context. */
fun Context.lang(): Lang {
    val locale = localized().resources.configuration.locales[0]
    return Lang.of(locale?.toLanguageTag())
}

/** Application context derived for the last per-app language tags. */
@Volatile private var localizedCache: Pair<String, Context>? = null

/**
 * Return a Context honoring the per-app language from getApplicationLocales().
 * The derived application context is cached per language tags.
 */
fun Context.localized(): Context {
    val appLocales = AppCompatDelegate.getApplicationLocales()
    // With no per-app language set, the context's own configuration already applies.
    if (appLocales.isEmpty) return this
    val current = ConfigurationCompat.getLocales(resources.configuration)[0]
    // Only the language is compared, so a difference in region alone keeps this context.
    if (current?.language == appLocales[0]?.language) return this
    val config = Configuration(resources.configuration).apply { setLocale(appLocales[0]) }
    // Other contexts get a fresh derived context on every call; only the application context is
    // cached.
    if (this !== applicationContext) return createConfigurationContext(config)
    val key = appLocales.toLanguageTags()
    val cached = localizedCache
    if (cached != null && cached.first == key) return cached.second
    return createConfigurationContext(config).also { localizedCache = key to it }
}
