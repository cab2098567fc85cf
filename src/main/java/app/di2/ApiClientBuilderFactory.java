package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiClientBuilderFactory implements Provider<fa.b0_2.a_2> {
  private final modules.ClientModule module;

  public ApiClientBuilderFactory(modules.ClientModule module) {
    this.module = module;
  }

  /**
   * Also yields fa.b0_2.a_2, but from ApiHttpClientModule, not HttpClientModule.
   */
  public static fa.b0_2.a_2 provide(modules.ClientModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
