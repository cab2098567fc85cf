/*
 * Supplies the Analytics held by a GeoModule, read from the module on each get call.
 */
package app.di.modules;

import analytics.Analytics;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The analytics that GeoModule holds.
 */
public final class AppPreferences_Factory implements Provider<Analytics> {
  private final GeoModule module;

  private AppPreferences_Factory(GeoModule module) {
    this.module = module;
  }

  public static AppPreferences_Factory create(GeoModule module) {
    return new AppPreferences_Factory(module);
  }

  @Override
  public Analytics get() {
    // Throws if the module's provider is null rather than handing out null.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
