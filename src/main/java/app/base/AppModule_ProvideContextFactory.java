/*
 * A Provider that reads the context property of its AppModule on every get() call and throws
 * NullPointerException if that is null. AppGraphComponent wraps it in DoubleCheck, so only the
 * first result is kept.
 */
package app.base;

import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The context that AppModule holds.
 */
public final class AppModule_ProvideContextFactory implements Provider<Context> {
  private final AppModule module;

  private AppModule_ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideContextFactory create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNullFromProvides(module.getContext());
  }
}
