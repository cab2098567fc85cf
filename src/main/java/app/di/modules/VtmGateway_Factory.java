/*
 * Supplies VtmGroupManager by calling getProvider on the module from the app.di package, named in
 * full for that reason; every get repeats the call and passes the result through a not-null check.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import vtm.VtmGroupManager;

/**
 * The VTM group manager that NetworkModule holds.
 */
public final class VtmGateway_Factory implements Provider<VtmGroupManager> {
  private final app.di.NetworkModule module;

  private VtmGateway_Factory(app.di.NetworkModule module) {
    this.module = module;
  }

  public static VtmGateway_Factory create(app.di.NetworkModule module) {
    return new VtmGateway_Factory(module);
  }

  @Override
  public VtmGroupManager get() {
    // Null from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
