/*
 * Returns the auth view contract read from an AuthDependencies holder each time get() runs; a null
 * from the holder ends in a NullPointerException from Dagger's Preconditions instead of being
 * injected.
 */
package app.di.modules;

import app.authscreen.AuthViewContract;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthViewFactory implements Provider<AuthViewContract> {
  private final AuthDependencies holder;

  public AuthViewFactory(AuthDependencies holder) {
    this.holder = holder;
  }

  /**
   * Reads the view from the same AuthDependencies holder as AuthScreenFactory.
   */
  public static AuthViewContract provide(AuthDependencies holder) {
    return Preconditions.checkNotNullFromProvides(holder.getAuthView());
  }

  @Override
  public AuthViewContract get() {
    return provide(holder);
  }
}
