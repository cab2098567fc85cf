package app.di2

import appdata.AppDataProvider

/**
 * Holds one AppDataProvider. The reference is fixed once the holder is constructed.
 */
class AppDataProviderHolder(val provider: AppDataProvider)
