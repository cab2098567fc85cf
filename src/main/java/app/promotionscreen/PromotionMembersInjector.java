/*
 * Fills the four public fields of a PromotionTarget through one static setter each, which stores
 * the argument as given without checks. The setters are independent, so they may run in any order,
 * and calling one again overwrites its field.
 */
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

  public static void injectAnalytics(PromotionTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectPromotionProvider(PromotionTarget target, PromotionProvider value) {
    target.promotionProvider = value;
  }

  public static void injectAppServices(PromotionTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectLoggingProvider(PromotionTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
