/*
 * Reads GeoCoderModule's fixed GeoCoder on each get and returns it after Dagger's not-null check,
 * which throws NullPointerException for null; instances come only from create.
 */
package app.di.modules;

import app.geocoder.GeoCoder;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The geocoder that GeoCoderModule holds.
 */
public final class GeoCoder_Factory implements Provider<GeoCoder> {
  private final GeoCoderModule module;

  private GeoCoder_Factory(GeoCoderModule module) {
    this.module = module;
  }

  public static GeoCoder_Factory create(GeoCoderModule module) {
    return new GeoCoder_Factory(module);
  }

  @Override
  public GeoCoder get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
