package app.di2;

import data.DataProvider;

public final class DataProviderFactory implements h9.a_2<DataProvider> {
  private final DataProviderModule module;

  public DataProviderFactory(DataProviderModule module) {
    this.module = module;
  }

  public static DataProviderFactory create(DataProviderModule module) {
    return new DataProviderFactory(module);
  }

  /**
   * Here getProvider must return a DataProvider.
   */
  public static DataProvider provideDataProvider(DataProviderModule module) {
    return v7.b_2.c(module.getProvider());
  }

  /**
   * Asks the module on every call.
   */
  @Override
  public DataProvider get() {
    return provideDataProvider(module);
  }
}
