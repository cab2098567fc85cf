/*
 * Supplies ApiProvider to the dependency graph by asking ApiProviderModule for it; get() and the
 * static provide() share one path, so a null from the module fails the same way through either.
 */
package app.di.modules;

import api.ApiProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The factory for ApiProvider; it reads ApiProviderModule.
 */
public final class ApiProviderFactory implements Provider<ApiProvider> {
  private final ApiProviderModule module;

  public ApiProviderFactory(ApiProviderModule module) {
    this.module = module;
  }

  public static ApiProvider provide(ApiProviderModule module) {
    return Preconditions.checkNotNullFromProvides(module.getApiProvider());
  }

  @Override
  public ApiProvider get() {
    return provide(module);
  }
}
