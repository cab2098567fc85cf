package app.di2;

import app.auth2.AuthView2;

public final class AuthViewFactory implements h9.a_2<AuthView2> {
  private final AuthDependencies holder;

  public AuthViewFactory(AuthDependencies holder) {
    this.holder = holder;
  }

  /**
   * Reads the view from the same AuthDependencies holder as AuthScreenFactory.
   */
  public static AuthView2 provide(AuthDependencies holder) {
    return v7.b_2.c(holder.getAuthView());
  }

  @Override
  public AuthView2 get() {
    return provide(holder);
  }
}
