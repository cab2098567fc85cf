package app.di2;

import repository.DataRepository;

public final class DataRepositoryFactory implements h9.a_2<DataRepository> {
  private final DataRepositoryModule module;

  public DataRepositoryFactory(DataRepositoryModule module) {
    this.module = module;
  }

  public static DataRepositoryFactory create(DataRepositoryModule module) {
    return new DataRepositoryFactory(module);
  }

  /**
   * Here getProvider must return a DataRepository.
   */
  public static DataRepository provideDataRepository(DataRepositoryModule module) {
    return v7.b_2.c(module.getProvider());
  }

  /**
   * No caching: each get() asks the module again.
   */
  @Override
  public DataRepository get() {
    return provideDataRepository(module);
  }
}
