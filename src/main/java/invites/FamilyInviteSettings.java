package invites;

/**
 * Whether the user can invite family members to share the account.
 */
public class FamilyInviteSettings {

    private static FamilyInviteSettings instance;

    private boolean enabled;

    public static synchronized FamilyInviteSettings getInstance() {
        if (instance == null) {
            instance = new FamilyInviteSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
