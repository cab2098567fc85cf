package app.di2;

import app.auth2.AuthScreen;

public final class AuthScreenFactory implements h9.a_2<AuthScreen> {
  private final AuthDependencies holder;

  public AuthScreenFactory(AuthDependencies holder) {
    this.holder = holder;
  }

  /**
   * Takes AuthDependencies, the same holder AuthViewFactory reads its view from.
   */
  public static AuthScreen provide(AuthDependencies holder) {
    return v7.b_2.c(holder.getAuthScreen());
  }

  @Override
  public AuthScreen get() {
    return provide(holder);
  }
}
