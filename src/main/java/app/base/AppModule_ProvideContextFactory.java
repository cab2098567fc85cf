package app.base;

import android.content.Context;

/**
 * The context that AppModule holds.
 */
public final class AppModule_ProvideContextFactory implements h9.a_2<Context> {
  private final AppModule module;

  private AppModule_ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideContextFactory create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }

  @Override
  public Context get() {
    return v7.b_2.c(module.getContext());
  }
}
