/*
 * Static adapters that hand each injected service to a setter of BonusPresenter instead of writing
 * a field. The setter names follow the role a service plays rather than its type.
 */
package app.main;

import analytics.Analytics;
import app.auth.AuthManager;
import app.geo.ClientDataLoader;
import bonus.BonusPresenter;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import promotion.PromotionProvider;
import push.PushProvider;
import services.AppServices;
import vtm.VtmGroupManager;

/**
 * Sets the nine services of BonusPresenter that the app graph injects.
 */
public final class MainMembersInjector {
  /**
   * Private, so this holder of static methods is never instantiated.
   */
  private MainMembersInjector() {
  }

  public static void injectAuthManager(BonusPresenter target, AuthManager value) {
    target.setAuthProvider(value);
  }

  public static void injectClientInfoRepository(BonusPresenter target, ClientInfoRepository value) {
    target.setClientProvider(value);
  }

  public static void injectAnalytics(BonusPresenter target, Analytics value) {
    target.setAnalyticsProvider(value);
  }

  public static void injectLoggingProvider(BonusPresenter target, LoggingProvider value) {
    target.setLoggingProvider(value);
  }

  /**
   * Here and in injectClientDataLoader the setter name does not match the type: AppServices fills
   * the payment provider and ClientDataLoader the application provider. When tracing where a
   * service is used, follow the setter, not the type.
   */
  public static void injectAppServices(BonusPresenter target, AppServices value) {
    target.setPaymentProvider(value);
  }

  public static void injectPromotionProvider(BonusPresenter target, PromotionProvider value) {
    target.setPromotionProvider(value);
  }

  public static void injectPushProvider(BonusPresenter target, PushProvider value) {
    target.setPushProvider(value);
  }

  public static void injectVtmGroupManager(BonusPresenter target, VtmGroupManager value) {
    target.setVtmGroupProvider(value);
  }

  public static void injectClientDataLoader(BonusPresenter target, ClientDataLoader value) {
    target.setApplicationProvider(value);
  }
}
