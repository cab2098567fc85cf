/*
 * Serves the TariffRepository held by CacheModule; the factory stores only the module, and each
 * get returns its fixed property, checked so that null throws NullPointerException.
 */
package app.di.modules;

import app.tariff.TariffRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The media content store that CacheModule holds.
 */
public final class TariffRepositoryCurrent_Factory implements Provider<TariffRepository> {
  private final CacheModule module;

  private TariffRepositoryCurrent_Factory(CacheModule module) {
    this.module = module;
  }

  public static TariffRepositoryCurrent_Factory create(CacheModule module) {
    return new TariffRepositoryCurrent_Factory(module);
  }

  @Override
  public TariffRepository get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
