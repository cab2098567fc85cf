/*
 * Hands out the AuthScreen held by an AuthDependencies object and checks it is not null on each
 * request; no screen is stored here, so whatever the holder returns is passed on.
 */
package app.di.modules;

import app.authscreen.AuthScreen;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthScreenFactory implements Provider<AuthScreen> {
  private final AuthDependencies holder;

  public AuthScreenFactory(AuthDependencies holder) {
    this.holder = holder;
  }

  /**
   * Takes AuthDependencies, the same holder AuthViewFactory reads its view from.
   */
  public static AuthScreen provide(AuthDependencies holder) {
    return Preconditions.checkNotNullFromProvides(holder.getAuthScreen());
  }

  @Override
  public AuthScreen get() {
    return provide(holder);
  }
}
