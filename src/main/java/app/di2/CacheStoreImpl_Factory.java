package app.di2;

import company.TaxiCompanyProvider;

/**
 * The taxi company provider that StorageModule holds.
 */
public final class CacheStoreImpl_Factory implements h9.a_2<TaxiCompanyProvider> {
  private final StorageModule module;

  private CacheStoreImpl_Factory(StorageModule module) {
    this.module = module;
  }

  public static CacheStoreImpl_Factory create(StorageModule module) {
    return new CacheStoreImpl_Factory(module);
  }

  @Override
  public TaxiCompanyProvider get() {
    return v7.b_2.c(module.getProvider());
  }
}
