package app.di2;

import app.geocoder.GeoCoder;

/**
 * The geocoder that GeoCoderModule holds.
 */
public final class GeoCoder_Factory implements h9.a_2<GeoCoder> {
  private final GeoCoderModule module;

  private GeoCoder_Factory(GeoCoderModule module) {
    this.module = module;
  }

  public static GeoCoder_Factory create(GeoCoderModule module) {
    return new GeoCoder_Factory(module);
  }

  @Override
  public GeoCoder get() {
    return v7.b_2.c(module.getProvider());
  }
}
