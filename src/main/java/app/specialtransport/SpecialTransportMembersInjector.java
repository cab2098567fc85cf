package app.specialtransport;

import app.trip.TripStore;
import preferences.PreferencesHolder;
import statusviews.OrderView;

/**
 * Sets the fields of OrderView that the app graph injects.
 */
public final class SpecialTransportMembersInjector {
  private SpecialTransportMembersInjector() {
  }

  public static void injectTripStore(OrderView target, TripStore value) {
    target.tripStore = value;
  }

  public static void injectPreferencesHolder(OrderView target, PreferencesHolder value) {
    target.preferencesHolder = value;
  }
}
