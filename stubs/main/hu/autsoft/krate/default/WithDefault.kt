// Stand-in for the Krate library's default-value helper (hu.autsoft.krate), not served by Maven
// Central: our own code, written from the callers in data/Preferences.kt.
package hu.autsoft.krate.default

import hu.autsoft.krate.Krate
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A non-null view of a nullable preference: [default] while nothing is stored under the key, the
 * stored value otherwise (even an empty string).
 */
fun <T : Any> ReadWriteProperty<Krate, T?>.withDefault(default: T): ReadWriteProperty<Krate, T> {
    val nullable = this
    return object : ReadWriteProperty<Krate, T> {
        override fun getValue(thisRef: Krate, property: KProperty<*>): T =
            nullable.getValue(thisRef, property) ?: default

        override fun setValue(thisRef: Krate, property: KProperty<*>, value: T) =
            nullable.setValue(thisRef, property, value)
    }
}
