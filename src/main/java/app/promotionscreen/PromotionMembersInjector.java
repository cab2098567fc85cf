package app.promotionscreen;

import analytics.Analytics;
import logging.LoggingProvider;
import promotion.PromotionProvider;
import services.AppServices;

/**
 * Sets the fields of PromotionTarget that the app graph injects.
 */
public final class PromotionMembersInjector {
  private PromotionMembersInjector() {
  }

  public static void injectPreferences(PromotionTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectTokenStore(PromotionTarget target, PromotionProvider value) {
    target.promotionProvider = value;
  }

  public static void injectNetworkClient(PromotionTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectRepository(PromotionTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
