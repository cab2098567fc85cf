/*
 * Supplies a DataRepository by calling getProvider on the held DataRepositoryModule and passing
 * the value through Dagger's non-null check; get() and provideDataRepository share that path.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import repository.DataRepository;

public final class DataRepositoryFactory implements Provider<DataRepository> {
  /**
   * The only state, and final, so every request reads from this one module and pointing at another
   * module needs a new factory.
   */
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
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  /**
   * No caching: each get() asks the module again.
   */
  @Override
  public DataRepository get() {
    return provideDataRepository(module);
  }
}
