package app.di2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HttpClientBuilderFactory implements Provider<fa.b0_2.a_2> {
  private final PushModule module;

  public HttpClientBuilderFactory(PushModule module) {
    this.module = module;
  }

  /**
   * One of three factories for fa.b0_2.a_2; this one draws from HttpClientModule.
   */
  public static fa.b0_2.a_2 provide(PushModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
