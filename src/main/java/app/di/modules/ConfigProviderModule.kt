package app.di.modules

import config.ConfigProvider

/**
 * What ConfigProviderFactory reads the config provider from.
 */
interface ConfigProviderModule {
    val provider: ConfigProvider
}
