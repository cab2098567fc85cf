/*
 * Supplies AuthManager from AuthManagerModule; get() forwards to the static provideAuthManager(),
 * which asks the module on every call and keeps no result of its own.
 */
package app.di.modules;

import app.auth.AuthManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthManagerFactory implements Provider<AuthManager> {
  private final AuthManagerModule module;

  public AuthManagerFactory(AuthManagerModule module) {
    this.module = module;
  }

  public static AuthManagerFactory create(AuthManagerModule module) {
    return new AuthManagerFactory(module);
  }

  public static AuthManager provideAuthManager(AuthManagerModule module) {
    // A null from getAuthManager() raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.getAuthManager());
  }

  @Override
  public AuthManager get() {
    return provideAuthManager(module);
  }
}
