/*
 * Supplies DataView by calling DataModule.createView; get delegates to the static provide, which
 * callers may also use directly with any module instance.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import data.DataView;
import javax.inject.Provider;
import modules.DataModule;

/**
 * The data screen's view, made by DataModule on each call.
 */
public final class DataViewFactory implements Provider<DataView> {
  private final DataModule module;

  public DataViewFactory(DataModule module) {
    this.module = module;
  }

  public static DataView provide(DataModule module) {
    // Nothing is cached here, so each call gets whatever createView returns, and a null result
    // throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public DataView get() {
    return provide(module);
  }
}
