package app.di2;

public final class ApiClientBuilderFactory implements h9.a_2<fa.b0_2.a_2> {
  /**
   * Also yields fa.b0_2.a_2, but from ApiHttpClientModule, not HttpClientModule.
   */
  public static fa.b0_2.a_2 provide(modules.ClientModule module) {
    return v7.b_2.c(module.getOkHttpClientBuilder());
  }
}
