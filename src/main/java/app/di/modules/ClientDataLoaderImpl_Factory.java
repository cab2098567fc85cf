/*
 * Hands out DriverModule's ClientDataLoader: each get reads the module's property afresh and
 * passes it through Dagger's not-null check, so the same loader comes back every time and null
 * fails with NullPointerException.
 */
package app.di.modules;

import app.geo.ClientDataLoader;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The client data loader that DriverModule holds.
 */
public final class ClientDataLoaderImpl_Factory implements Provider<ClientDataLoader> {
  private final DriverModule module;

  private ClientDataLoaderImpl_Factory(DriverModule module) {
    this.module = module;
  }

  public static ClientDataLoaderImpl_Factory create(DriverModule module) {
    return new ClientDataLoaderImpl_Factory(module);
  }

  @Override
  public ClientDataLoader get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
