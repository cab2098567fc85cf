package be;

/**
 * Screen names reported to analytics.
 */
public final class AppScreens {
    public static final String ABOUT = "about";

    private AppScreens() {
    }
}
