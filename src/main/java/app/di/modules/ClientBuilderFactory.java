/*
 * Supplies an OkHttpClient.Builder drawn from an OkHttpClientBuilderProvider on each request and
 * rejects null; since the builder is mutable, whether callers share one depends only on what
 * createOkHttpClientBuilder returns.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ClientBuilderFactory implements Provider<OkHttpClient.Builder> {
  /**
   * Held for the factory's life and not null-checked here, so a null provider fails only when
   * get() runs.
   */
  private final OkHttpClientBuilderProvider module;

  public ClientBuilderFactory(OkHttpClientBuilderProvider module) {
    this.module = module;
  }

  /**
   * Third source of OkHttpClient.Builder; calls createOkHttpClientBuilder on every invocation.
   */
  public static OkHttpClient.Builder provide(OkHttpClientBuilderProvider module) {
    return Preconditions.checkNotNullFromProvides(module.createOkHttpClientBuilder());
  }

  @Override
  public OkHttpClient.Builder get() {
    return provide(module);
  }
}
