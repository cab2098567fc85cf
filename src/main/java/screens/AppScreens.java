/*
 * Groups six fixed screen keys as public string constants, each in lowercase snake case and read
 * statically.
 */
package screens;

/**
 * Screen names reported to analytics.
 */
public final class AppScreens {
    public static final String ABOUT = "about";
    public static final String ADD_CARD = "add_card";
    public static final String ACCOUNT_DELETE = "account_delete";
    public static final String AUTH = "auth";
    public static final String SELECT_CREW = "select_crew";
    public static final String BUNDLES_STATUS = "bundles_status";

    /**
     * Private, so the class is never instantiated.
     */
    private AppScreens() {
    }
}
