package app.di2;

import data.DataView;
import modules.DataModule;

/**
 * The data screen's view, made by DataModule on each call.
 */
public final class CrewProviderFactory7 implements h9.a_2<DataView> {
  private final DataModule module;

  public CrewProviderFactory7(DataModule module) {
    this.module = module;
  }

  public static DataView provide(DataModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public DataView get() {
    return provide(module);
  }
}
