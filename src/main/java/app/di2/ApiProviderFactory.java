package app.di2;

import api.ApiProvider;

/**
 * One of three factories for fa.b0_2.a_2; this one reads ApiProviderModule.
 */
public final class ApiProviderFactory implements h9.a_2<ApiProvider> {
  public static ApiProvider provide(ApiProviderModule module) {
    // Each call asks the module again; this class caches nothing.
    return v7.b_2.c(module.getApiProvider());
  }
}
