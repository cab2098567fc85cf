package app.di2;

import api.ApiProvider;

/**
 * One of three factories for fa.b0_2.a_2; this one reads ApiProviderModule.
 */
public final class ApiProviderFactory implements h9.a_2<ApiProvider> {
  private final ApiProviderModule module;

  public ApiProviderFactory(ApiProviderModule module) {
    this.module = module;
  }

  public static ApiProvider provide(ApiProviderModule module) {
    // Each call asks the module again; this class caches nothing.
    return v7.b_2.c(module.getApiProvider());
  }

  @Override
  public ApiProvider get() {
    return provide(module);
  }
}
