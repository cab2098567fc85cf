/*
 * Three static setters that write ContactsTarget's public fields without checks. The
 * TariffRepository the graph passes is the same cached instance that OrdersHistoryPresenterImpl
 * gets, built from the cache module.
 */
package app.contacts;

import analytics.Analytics;
import app.tariff.TariffRepository;
import logging.LoggingProvider;

/**
 * Sets the fields of ContactsTarget that the app graph injects.
 */
public final class ContactsMembersInjector {
  private ContactsMembersInjector() {
  }

  public static void injectAnalytics(ContactsTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectLoggingProvider(ContactsTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectTariffRepository(ContactsTarget target, TariffRepository value) {
    target.tariffRepository = value;
  }
}
