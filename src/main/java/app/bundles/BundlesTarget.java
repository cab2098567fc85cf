/*
 * Plain holder whose ten public fields stay null until the graph's inject(BundlesTarget) sets them
 * one at a time through BundlesMembersInjector. Nothing stops other code from reassigning them
 * afterwards.
 */
package app.bundles;

import analytics.Analytics;
import app.geo.ClientDataLoader;
import app.requirements.RequirementsManager;
import app.trip.TripStore;
import buttons.ButtonsState;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import preferences.AppPreferences;
import services.AppServices;
import transport.FamilyInviteSettings;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class BundlesTarget {
    public FamilyInviteSettings familyInviteSettings;
    public ButtonsState buttonsState;
    public ClientInfoRepository clientInfoRepository;
    public AppPreferences appPreferences;
    public LoggingProvider loggingProvider;
    public TripStore tripStore;
    public Analytics analytics;
    public AppServices appServices;
    /**
     * The graph injects the same cached RequirementsManager into AttrsView as well.
     */
    public RequirementsManager requirementsManager;
    public ClientDataLoader clientDataLoader;
}
