package app.di2;

import app.tariff.TariffRepository;

/**
 * The media content store that CacheModule holds.
 */
public final class TariffRepositoryCurrent_Factory implements h9.a_2<TariffRepository> {
  private final CacheModule module;

  private TariffRepositoryCurrent_Factory(CacheModule module) {
    this.module = module;
  }

  public static TariffRepositoryCurrent_Factory create(CacheModule module) {
    return new TariffRepositoryCurrent_Factory(module);
  }

  @Override
  public TariffRepository get() {
    return v7.b_2.c(module.getProvider());
  }
}
