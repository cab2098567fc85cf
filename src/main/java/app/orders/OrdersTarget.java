/*
 * Holds the six services that OrdersMembersInjector writes, as public fields that stay null until
 * their inject method runs.
 */
package app.orders;

import analytics.Analytics;
import app.geocoder.GeoCoder;
import logging.LoggingProvider;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import transport.FamilyInviteSettings;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class OrdersTarget {
    public LoggingProvider loggingProvider;
    public Analytics analytics;
    public SavedAddressesProvider savedAddressesProvider;
    public AppPreferences appPreferences;
    /**
     * Typed as the concrete GeoCoder class rather than an interface.
     */
    public GeoCoder geoCoder;
    public FamilyInviteSettings familyInviteSettings;
}
