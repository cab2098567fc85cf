package app.di2;

import authscreen.AuthView;

public final class AuthViewFactory implements h9.a_2<AuthView> {
  /**
   * Reads the view from the same AuthDependencies holder as AuthScreenFactory.
   */
  public static AuthView provide(AuthDependencies holder) {
    return v7.b_2.c(holder.getAuthView());
  }
}
