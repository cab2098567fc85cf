package app.di2;

import analytics.Analytics;

/**
 * The analytics that GeoModule holds.
 */
public final class AppPreferences_Factory implements h9.a_2<Analytics> {
  private final GeoModule module;

  private AppPreferences_Factory(GeoModule module) {
    this.module = module;
  }

  public static AppPreferences_Factory create(GeoModule module) {
    return new AppPreferences_Factory(module);
  }

  @Override
  public Analytics get() {
    return v7.b_2.c(module.getProvider());
  }
}
