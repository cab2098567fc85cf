package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ClientBuilderFactory implements Provider<fa.b0_2.a_2> {
  private final OkHttpClientBuilderProvider module;

  public ClientBuilderFactory(OkHttpClientBuilderProvider module) {
    this.module = module;
  }

  /**
   * Third source of fa.b0_2.a_2; calls createOkHttpClientBuilder on every invocation.
   */
  public static fa.b0_2.a_2 provide(OkHttpClientBuilderProvider module) {
    return Preconditions.checkNotNullFromProvides(module.createOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
