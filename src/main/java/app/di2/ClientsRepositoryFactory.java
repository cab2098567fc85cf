package app.di2;

import clients.ClientsRepository;

public final class ClientsRepositoryFactory implements h9.a_2<ClientsRepository> {
  private final ClientsRepositoryModule module;

  public ClientsRepositoryFactory(ClientsRepositoryModule module) {
    this.module = module;
  }

  public static ClientsRepositoryFactory create(ClientsRepositoryModule module) {
    return new ClientsRepositoryFactory(module);
  }

  /**
   * Shared by get() and direct callers, so both paths go through v7.b_2.c.
   */
  public static ClientsRepository provideClientsRepository(ClientsRepositoryModule module) {
    return v7.b_2.c(module.getClientsRepository());
  }

  /**
   * No caching: each get() asks the module again.
   */
  @Override
  public ClientsRepository get() {
    return provideClientsRepository(module);
  }
}
