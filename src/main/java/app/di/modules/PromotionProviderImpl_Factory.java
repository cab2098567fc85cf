package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import promotion.PromotionProvider;

/**
 * The promotion provider: one instance for the app, whatever screen module the graph was given.
 */
public final class PromotionProviderImpl_Factory implements Provider<PromotionProvider> {
  public static PromotionProviderImpl_Factory create(SettingsModule module) {
    return new PromotionProviderImpl_Factory();
  }

  @Override
  public PromotionProvider get() {
    return Preconditions.checkNotNullFromProvides(PromotionProvider.getInstance());
  }
}
