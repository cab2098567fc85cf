/*
 * Static setters that each write one service into a field of OrdersHistoryPresenterImpl. The class
 * holds no state and checks nothing, so null is stored as given, and calling a setter twice keeps
 * the last value.
 */
package app.ordershistory;

import analytics.Analytics;
import app.history.OrdersHistoryService;
import app.tariff.TariffRepository;
import app.trip.TripStore;
import buttons.ButtonsState;
import clientinfo.ClientInfoRepository;
import crews.CrewManager;
import logging.LoggingProvider;
import ordershistory.OrdersHistoryPresenterImpl;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import transport.FamilyInviteSettings;

/**
 * Sets the fields of OrdersHistoryPresenterImpl that the app graph injects.
 */
public final class OrdersHistoryPresenterInjector {
  /**
   * Private, so this holder of static methods is never instantiated.
   */
  private OrdersHistoryPresenterInjector() {
  }

  public static void injectAnalytics(OrdersHistoryPresenterImpl target, Analytics value) {
    target.analytics = value;
  }

  /**
   * Takes the concrete OrdersHistoryService class rather than an interface type.
   */
  public static void injectOrdersHistoryService(OrdersHistoryPresenterImpl target, OrdersHistoryService value) {
    target.ordersHistoryService = value;
  }

  public static void injectLoggingProvider(OrdersHistoryPresenterImpl target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectClientInfoRepository(OrdersHistoryPresenterImpl target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectCrewManager(OrdersHistoryPresenterImpl target, CrewManager value) {
    target.crewManager = value;
  }

  public static void injectFamilyInviteSettings(OrdersHistoryPresenterImpl target, FamilyInviteSettings value) {
    target.familyInviteSettings = value;
  }

  /**
   * The same provider type that OrdersMembersInjector writes into OrdersTarget.
   */
  public static void injectSavedAddresses(OrdersHistoryPresenterImpl target, SavedAddressesProvider value) {
    target.savedAddressesProvider = value;
  }

  public static void injectTripStore(OrdersHistoryPresenterImpl target, TripStore value) {
    target.tripStore = value;
  }

  public static void injectTariffRepository(OrdersHistoryPresenterImpl target, TariffRepository value) {
    target.tariffRepository = value;
  }

  public static void injectAppPreferences(OrdersHistoryPresenterImpl target, AppPreferences value) {
    target.appPreferences = value;
  }

  /**
   * The order of these calls does not matter, because each one touches a different field.
   */
  public static void injectButtonsState(OrdersHistoryPresenterImpl target, ButtonsState value) {
    target.buttonsState = value;
  }
}
