/*
 * Provides a ClientInfoRepository from ClientInfoRepositoryModule.getProvider and wraps the call
 * in Dagger's non-null check; create and the constructor build the same factory, and get()
 * forwards to the static method, so both paths share the check.
 */
package app.di.modules;

import clientinfo.ClientInfoRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ClientInfoRepositoryFactory implements Provider<ClientInfoRepository> {
  private final ClientInfoRepositoryModule module;

  public ClientInfoRepositoryFactory(ClientInfoRepositoryModule module) {
    this.module = module;
  }

  /**
   * Static counterpart of the constructor that adds no checks, so a null module is only noticed
   * when get() dereferences it.
   */
  public static ClientInfoRepositoryFactory create(ClientInfoRepositoryModule module) {
    return new ClientInfoRepositoryFactory(module);
  }

  /**
   * Here getProvider must return a ClientInfoRepository.
   */
  public static ClientInfoRepository provideClientInfoRepository(ClientInfoRepositoryModule module) {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  /**
   * Delegates every call; no instance is stored in this factory.
   */
  @Override
  public ClientInfoRepository get() {
    return provideClientInfoRepository(module);
  }
}
