package app.di2;

public final class HttpClientBuilderFactory implements h9.a_2<fa.b0_2.a_2> {
  private final PushModule module;

  public HttpClientBuilderFactory(PushModule module) {
    this.module = module;
  }

  /**
   * One of three factories for fa.b0_2.a_2; this one draws from HttpClientModule.
   */
  public static fa.b0_2.a_2 provide(PushModule module) {
    return v7.b_2.c(module.getOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
