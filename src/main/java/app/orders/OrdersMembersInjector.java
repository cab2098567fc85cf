/*
 * Static setters for OrdersTarget, one for each of its public fields. Each writes the passed
 * service without any check, so null is stored as given.
 */
package app.orders;

import analytics.Analytics;
import app.geocoder.GeoCoder;
import logging.LoggingProvider;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import transport.FamilyInviteSettings;

/**
 * Sets the fields of OrdersTarget that the app graph injects.
 */
public final class OrdersMembersInjector {
  /**
   * Private, so this holder of static methods is never instantiated.
   */
  private OrdersMembersInjector() {
  }

  public static void injectLoggingProvider(OrdersTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectAnalytics(OrdersTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectSavedAddresses(OrdersTarget target, SavedAddressesProvider value) {
    target.savedAddressesProvider = value;
  }

  public static void injectAppPreferences(OrdersTarget target, AppPreferences value) {
    target.appPreferences = value;
  }

  /**
   * Takes the concrete GeoCoder class, matching the field type in OrdersTarget.
   */
  public static void injectGeoCoder(OrdersTarget target, GeoCoder value) {
    target.geoCoder = value;
  }

  public static void injectFamilyInviteSettings(OrdersTarget target, FamilyInviteSettings value) {
    target.familyInviteSettings = value;
  }
}
