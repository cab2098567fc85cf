/*
 * Supplies an OkHttpClient.Builder to the injection graph by asking the held ClientModule for one,
 * and throws NullPointerException through Dagger's Preconditions when the module returns null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ApiClientBuilderFactory implements Provider<OkHttpClient.Builder> {
  /**
   * Not checked for null here, so a null module fails only when get() runs.
   */
  private final modules.ClientModule module;

  public ApiClientBuilderFactory(modules.ClientModule module) {
    this.module = module;
  }

  /**
   * Also yields OkHttpClient.Builder, but from ClientModule, not PushModule.
   */
  public static OkHttpClient.Builder provide(modules.ClientModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOkHttpClientBuilder());
  }

  @Override
  public OkHttpClient.Builder get() {
    return provide(module);
  }
}
