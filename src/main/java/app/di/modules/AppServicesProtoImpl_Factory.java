/*
 * Supplies the graph's AppServices by reading MapModule's fixed provider property on every get,
 * with no caching, and rejecting null through Dagger's not-null check.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import services.AppServices;

/**
 * The app services that MapModule holds.
 */
public final class AppServicesProtoImpl_Factory implements Provider<AppServices> {
  private final MapModule module;

  private AppServicesProtoImpl_Factory(MapModule module) {
    this.module = module;
  }

  public static AppServicesProtoImpl_Factory create(MapModule module) {
    return new AppServicesProtoImpl_Factory(module);
  }

  @Override
  public AppServices get() {
    // The check throws NullPointerException if the module returns null, so injection sites never
    // receive a null AppServices.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
