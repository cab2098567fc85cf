/*
 * Supplies PushProvider from PushProviderModule; each get() passes the bound module to
 * providePushProvider(), which calls getPushProvider() and throws NullPointerException if it
 * returns null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import push.PushProvider;

public final class PushProviderFactory implements Provider<PushProvider> {
  /**
   * Never reassigned; whatever module is passed to create() serves every later get().
   */
  private final PushProviderModule module;

  public PushProviderFactory(PushProviderModule module) {
    this.module = module;
  }

  public static PushProviderFactory create(PushProviderModule module) {
    return new PushProviderFactory(module);
  }

  public static PushProvider providePushProvider(PushProviderModule module) {
    return Preconditions.checkNotNullFromProvides(module.getPushProvider());
  }

  @Override
  public PushProvider get() {
    return providePushProvider(module);
  }
}
