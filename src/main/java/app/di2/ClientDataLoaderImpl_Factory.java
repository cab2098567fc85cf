package app.di2;

import app.geo.ClientDataLoader;

/**
 * The client data loader that DriverModule holds.
 */
public final class ClientDataLoaderImpl_Factory implements h9.a_2<ClientDataLoader> {
  private final DriverModule module;

  private ClientDataLoaderImpl_Factory(DriverModule module) {
    this.module = module;
  }

  public static ClientDataLoaderImpl_Factory create(DriverModule module) {
    return new ClientDataLoaderImpl_Factory(module);
  }

  @Override
  public ClientDataLoader get() {
    return v7.b_2.c(module.getProvider());
  }
}
