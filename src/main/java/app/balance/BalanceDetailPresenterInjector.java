package app.balance;

import analytics.Analytics;
import app.auth.AuthManager;
import balancedetail.BalanceDetailPresenterImpl;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import push.PushProvider;

/**
 * Sets the fields of BalanceDetailPresenterImpl that the app graph injects.
 */
public final class BalanceDetailPresenterInjector {
  private BalanceDetailPresenterInjector() {
  }

  public static void injectPreferences(BalanceDetailPresenterImpl target, Analytics value) {
    target.analytics = value;
  }

  public static void injectSettings(BalanceDetailPresenterImpl target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectClock(BalanceDetailPresenterImpl target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectRepository(BalanceDetailPresenterImpl target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectNotifier(BalanceDetailPresenterImpl target, PushProvider value) {
    target.pushProvider = value;
  }
}
