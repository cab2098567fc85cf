package app.client;

import analytics.Analytics;
import app.auth.AuthManager;
import company.TaxiCompanyProvider;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class ClientTarget {
    public Analytics analytics;
    public TaxiCompanyProvider taxiCompanyProvider;
    public AuthManager authManager;
}
