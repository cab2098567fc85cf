/*
 * Hands ConfigProviderFactory the config provider, through the ConfigProviderModule property.
 */
package app.di.modules

import config.ConfigProvider

class ConfigModule(override val provider: ConfigProvider) : ConfigProviderModule
