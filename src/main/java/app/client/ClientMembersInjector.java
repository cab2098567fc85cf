/*
 * Three static setters that assign ClientTarget's public fields directly. AppGraphComponent's
 * injectClientTarget calls them with analytics first, then taxiCompanyProvider, then authManager,
 * each taken from a DoubleCheck-cached provider.
 */
package app.client;

import analytics.Analytics;
import app.auth.AuthManager;
import company.TaxiCompanyProvider;

/**
 * Sets the fields of ClientTarget that the app graph injects.
 */
public final class ClientMembersInjector {
  private ClientMembersInjector() {
  }

  public static void injectAnalytics(ClientTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectTaxiCompanyProvider(ClientTarget target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectAuthManager(ClientTarget target, AuthManager value) {
    target.authManager = value;
  }
}
