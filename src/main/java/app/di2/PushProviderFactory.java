package app.di2;

import push.PushProvider;

public final class PushProviderFactory implements h9.a_2<PushProvider> {
  private final PushProviderModule module;

  public PushProviderFactory(PushProviderModule module) {
    this.module = module;
  }

  public static PushProviderFactory create(PushProviderModule module) {
    return new PushProviderFactory(module);
  }

  /**
   * Both get() and direct callers route through this method.
   */
  public static PushProvider providePushProvider(PushProviderModule module) {
    return v7.b_2.c(module.getPushProvider());
  }

  /**
   * Delegates each time; any reuse is up to the module.
   */
  @Override
  public PushProvider get() {
    return providePushProvider(module);
  }
}
