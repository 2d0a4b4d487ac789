// Stand-in for the Krate library (hu.autsoft.krate), not served by Maven Central: our own code,
// written from the callers in data/Preferences.kt. Only the members the app calls are here.
package hu.autsoft.krate

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A holder of [SharedPreferences] that the delegates below read and write. */
interface Krate {
    val sharedPreferences: SharedPreferences
}

/**
 * A [Krate] over the context's default preferences file (`<package>_preferences`), the same file
 * androidx.preference's screens use.
 */
open class SimpleKrate(context: Context) : Krate {
    override val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}

/** Reads null while nothing is stored under [key]; writing null removes the key. */
private class Pref<T : Any>(
    private val key: String,
    private val read: SharedPreferences.(String) -> T,
    private val write: SharedPreferences.Editor.(String, T) -> Unit,
) : ReadWriteProperty<Krate, T?> {
    override fun getValue(thisRef: Krate, property: KProperty<*>): T? =
        thisRef.sharedPreferences.run { if (contains(key)) read(key) else null }

    override fun setValue(thisRef: Krate, property: KProperty<*>, value: T?) {
        thisRef.sharedPreferences.edit().apply {
            if (value == null) remove(key) else write(key, value)
        }.apply()
    }
}

fun Krate.booleanPref(key: String): ReadWriteProperty<Krate, Boolean?> =
    Pref(key, { getBoolean(it, false) }, { k, v -> putBoolean(k, v) })

fun Krate.intPref(key: String): ReadWriteProperty<Krate, Int?> =
    Pref(key, { getInt(it, 0) }, { k, v -> putInt(k, v) })

fun Krate.stringPref(key: String): ReadWriteProperty<Krate, String?> =
    Pref(key, { getString(it, null)!! }, { k, v -> putString(k, v) })
