package sharing;

/**
 * Links the app hands out for sharing.
 */
public final class SharingLinks {

    /** Opens the app with a friend's referral code; "###*###" stands for the code. */
    public static String referralLinkTemplate = "taxophone://referral?code=###*###";

    private SharingLinks() {
    }
}
