/*
 * Static setters that each write one dependency straight into a public field of a
 * BalanceDetailPresenterImpl. AppGraphComponent's injectBalanceDetailPresenterImpl calls all five,
 * passing the graph's cached instances. Values are stored unchecked, so a null argument lands in
 * the field and a repeated call replaces the earlier value.
 */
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
  /**
   * Private, so the class is never instantiated.
   */
  private BalanceDetailPresenterInjector() {
  }

  public static void injectAnalytics(BalanceDetailPresenterImpl target, Analytics value) {
    target.analytics = value;
  }

  public static void injectAuthManager(BalanceDetailPresenterImpl target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectClientInfoRepository(BalanceDetailPresenterImpl target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectLoggingProvider(BalanceDetailPresenterImpl target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectPushProvider(BalanceDetailPresenterImpl target, PushProvider value) {
    target.pushProvider = value;
  }
}
