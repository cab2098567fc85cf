/*
 * Hands the graph the app preferences it was built with.
 */
package app.di.modules

import preferences.AppPreferences

class AppPreferencesModule(val provider: AppPreferences)
