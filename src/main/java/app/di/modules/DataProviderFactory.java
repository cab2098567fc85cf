/*
 * Supplies a DataProvider taken from DataProviderModule.getProvider each time; the result must be
 * non-null or Dagger's Preconditions throws NullPointerException, and the factory itself keeps no
 * DataProvider.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import data.DataProvider;
import javax.inject.Provider;

public final class DataProviderFactory implements Provider<DataProvider> {
  private final DataProviderModule module;

  public DataProviderFactory(DataProviderModule module) {
    this.module = module;
  }

  /**
   * Builds a factory around the given module with no extra checks.
   */
  public static DataProviderFactory create(DataProviderModule module) {
    return new DataProviderFactory(module);
  }

  /**
   * Here getProvider must return a DataProvider.
   */
  public static DataProvider provideDataProvider(DataProviderModule module) {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }

  /**
   * Asks the module on every call.
   */
  @Override
  public DataProvider get() {
    return provideDataProvider(module);
  }
}
