/*
 * Builds one AppPrefs lazily, with synchronized init, on first read.
 */
package app.prefs

object PrefsHolder {
    val lazyPrefs: Lazy<AppPrefs> = lazy { AppPrefs() }
    val prefs: AppPrefs get() = lazyPrefs.value
}
