/*
 * Supplies ConfigProvider by reading ConfigProviderModule.getProvider(); create() and the
 * constructor both bind the module, and get() routes through provideConfigProvider() so the null
 * check applies to every request.
 */
package app.di.modules;

import config.ConfigProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConfigProviderFactory implements Provider<ConfigProvider> {
  private final ConfigProviderModule module;

  public ConfigProviderFactory(ConfigProviderModule module) {
    this.module = module;
  }

  public static ConfigProviderFactory create(ConfigProviderModule module) {
    return new ConfigProviderFactory(module);
  }

  public static ConfigProvider provideConfigProvider(ConfigProviderModule module) {
    // A null result throws NullPointerException instead of reaching an injection site.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  @Override
  public ConfigProvider get() {
    return provideConfigProvider(module);
  }
}
