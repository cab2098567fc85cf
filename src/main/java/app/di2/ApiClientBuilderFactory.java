package app.di2;

public final class ApiClientBuilderFactory implements h9.a_2<fa.b0_2.a_2> {
  private final modules.ClientModule module;

  public ApiClientBuilderFactory(modules.ClientModule module) {
    this.module = module;
  }

  /**
   * Also yields fa.b0_2.a_2, but from ApiHttpClientModule, not HttpClientModule.
   */
  public static fa.b0_2.a_2 provide(modules.ClientModule module) {
    return v7.b_2.c(module.getOkHttpClientBuilder());
  }

  @Override
  public fa.b0_2.a_2 get() {
    return provide(module);
  }
}
