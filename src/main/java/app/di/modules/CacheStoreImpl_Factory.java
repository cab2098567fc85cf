/*
 * Wraps StorageModule so the graph can fetch its TaxiCompanyProvider; the constructor is private,
 * so instances come only from create, and get keeps no cache because the module's property is
 * fixed.
 */
package app.di.modules;

import company.TaxiCompanyProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The taxi company provider that StorageModule holds.
 */
public final class CacheStoreImpl_Factory implements Provider<TaxiCompanyProvider> {
  private final StorageModule module;

  private CacheStoreImpl_Factory(StorageModule module) {
    this.module = module;
  }

  public static CacheStoreImpl_Factory create(StorageModule module) {
    return new CacheStoreImpl_Factory(module);
  }

  @Override
  public TaxiCompanyProvider get() {
    // A null from the module throws NullPointerException here instead of reaching an injection
    // site.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
