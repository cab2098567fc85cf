package app.di2;

import app.auth2.AuthView2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthViewFactory implements Provider<AuthView2> {
  private final AuthDependencies holder;

  public AuthViewFactory(AuthDependencies holder) {
    this.holder = holder;
  }

  /**
   * Reads the view from the same AuthDependencies holder as AuthScreenFactory.
   */
  public static AuthView2 provide(AuthDependencies holder) {
    return Preconditions.checkNotNullFromProvides(holder.getAuthView());
  }

  @Override
  public AuthView2 get() {
    return provide(holder);
  }
}
