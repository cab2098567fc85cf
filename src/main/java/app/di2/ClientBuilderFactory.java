package app.di2;

public final class ClientBuilderFactory implements h9.a_2<fa.b0_2.a_2> {
  private final OkHttpClientBuilderProvider module;

  public ClientBuilderFactory(OkHttpClientBuilderProvider module) {
    this.module = module;
  }

  /**
   * Third source of fa.b0_2.a_2; calls createOkHttpClientBuilder on every invocation.
   */
  public static fa.b0_2.a_2 provide(OkHttpClientBuilderProvider module) {
    return v7.b_2.c(module.createOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
