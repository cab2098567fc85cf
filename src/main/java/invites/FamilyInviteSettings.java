package invites;

import config.RemoteConfig;
import io.reactivex.Single;

/**
 * Whether the user can invite family members to share the account.
 */
public class FamilyInviteSettings {

    private static FamilyInviteSettings instance;

    private boolean enabled;
    private int inviteCount;

    public static synchronized FamilyInviteSettings getInstance() {
        if (instance == null) {
            instance = new FamilyInviteSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The invitations sent to the user that wait for an answer. */
    public int getInviteCount() {
        return inviteCount;
    }

    /** Takes the flag from the service's settings (customization key family_invites_enabled). */
    public Single<Boolean> load() {
        return Single.fromCallable(() -> enabled = RemoteConfig.getInstance().getBoolean("family_invites_enabled"));
    }

    public void clear() {
        enabled = false;
    }
}
