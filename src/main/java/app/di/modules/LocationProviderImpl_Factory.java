/*
 * Supplies the LocationProvider stored in BundleModule; get looks up the module's property every
 * time rather than caching it, which still yields one instance because that property is fixed at
 * construction.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import location.LocationProvider;

/**
 * The location provider that BundleModule holds.
 */
public final class LocationProviderImpl_Factory implements Provider<LocationProvider> {
  private final BundleModule module;

  private LocationProviderImpl_Factory(BundleModule module) {
    this.module = module;
  }

  public static LocationProviderImpl_Factory create(BundleModule module) {
    return new LocationProviderImpl_Factory(module);
  }

  @Override
  public LocationProvider get() {
    // Null makes Dagger's check throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
