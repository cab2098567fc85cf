/*
 * Supplies ClientsRepository to the dependency graph: create() binds a ClientsRepositoryModule,
 * and get() asks that module through the static provider method each time it is called, holding no
 * instance itself.
 */
package app.di.modules;

import clients.ClientsRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ClientsRepositoryFactory implements Provider<ClientsRepository> {
  /**
   * Fixed at construction; get() reads it on every call.
   */
  private final ClientsRepositoryModule module;

  public ClientsRepositoryFactory(ClientsRepositoryModule module) {
    this.module = module;
  }

  public static ClientsRepositoryFactory create(ClientsRepositoryModule module) {
    return new ClientsRepositoryFactory(module);
  }

  /**
   * Shared by get() and direct callers, so both paths go through Preconditions.checkNotNullFromProvides.
   */
  public static ClientsRepository provideClientsRepository(ClientsRepositoryModule module) {
    return Preconditions.checkNotNullFromProvides(module.getClientsRepository());
  }

  @Override
  public ClientsRepository get() {
    return provideClientsRepository(module);
  }
}
