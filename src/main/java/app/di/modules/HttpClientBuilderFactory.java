/*
 * Supplies an OkHttpClient.Builder from the held PushModule on each request and checks it for
 * null; because builders are mutable, any sharing between consumers rests on what
 * getOkHttpClientBuilder returns.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class HttpClientBuilderFactory implements Provider<OkHttpClient.Builder> {
  private final PushModule module;

  public HttpClientBuilderFactory(PushModule module) {
    this.module = module;
  }

  /**
   * One of three factories for OkHttpClient.Builder; this one draws from PushModule.
   */
  public static OkHttpClient.Builder provide(PushModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOkHttpClientBuilder());
  }

  @Override
  public OkHttpClient.Builder get() {
    return provide(module);
  }
}
