package app.di.modules

import preferences.PreferencesHolder

/**
 * Hands the graph the preferences holder.
 */
class LocationModule(val provider: PreferencesHolder)
