package app.di2;

import location.LocationProvider;

/**
 * The location provider that BundleModule holds.
 */
public final class LocationProviderImpl_Factory implements h9.a_2<LocationProvider> {
  private final BundleModule module;

  private LocationProviderImpl_Factory(BundleModule module) {
    this.module = module;
  }

  public static LocationProviderImpl_Factory create(BundleModule module) {
    return new LocationProviderImpl_Factory(module);
  }

  @Override
  public LocationProvider get() {
    return v7.b_2.c(module.getProvider());
  }
}
