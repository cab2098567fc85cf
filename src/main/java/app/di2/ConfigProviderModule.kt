package app.di2

import config.ConfigProvider

/**
 * What ConfigProviderFactory reads the config provider from.
 */
interface ConfigProviderModule {
    val provider: ConfigProvider
}
