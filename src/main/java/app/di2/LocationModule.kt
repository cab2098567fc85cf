package app.di2

import preferences.PreferencesHolder

/**
 * Hands the graph the preferences holder.
 */
class LocationModule(val provider: PreferencesHolder)
