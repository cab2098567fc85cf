package app.di2

import apppreferences.AppPreferences

/**
 * Holds one AppPreferences instance. The reference is fixed once the holder is constructed.
 */
class AppPreferencesHolder(val provider: AppPreferences)
