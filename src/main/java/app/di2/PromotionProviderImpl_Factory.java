package app.di2;

import promotion.PromotionProvider;

/**
 * The promotion provider: one instance for the app, whatever screen module the graph was given.
 */
public final class PromotionProviderImpl_Factory implements h9.a_2<PromotionProvider> {
  public static PromotionProviderImpl_Factory create(SettingsModule module) {
    return new PromotionProviderImpl_Factory();
  }

  @Override
  public PromotionProvider get() {
    return v7.b_2.c(PromotionProvider.getInstance());
  }
}
