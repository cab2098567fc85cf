package app.di2;

import clientinfo.ClientInfoRepository;

public final class ClientInfoRepositoryFactory implements h9.a_2<ClientInfoRepository> {
  private final ClientInfoRepositoryModule module;

  public ClientInfoRepositoryFactory(ClientInfoRepositoryModule module) {
    this.module = module;
  }

  public static ClientInfoRepositoryFactory create(ClientInfoRepositoryModule module) {
    return new ClientInfoRepositoryFactory(module);
  }

  /**
   * Here getProvider must return a ClientInfoRepository.
   */
  public static ClientInfoRepository provideClientInfoRepository(ClientInfoRepositoryModule module) {
    return v7.b_2.c(module.getProvider());
  }

  /**
   * Delegates every call; no instance is stored in this factory.
   */
  @Override
  public ClientInfoRepository get() {
    return provideClientInfoRepository(module);
  }
}
