package profile;

/**
 * Sets the profile screen's view, which its component provides.
 */
public final class ProfileActivityFieldSetter {
    private ProfileActivityFieldSetter() {
    }

    public static void setDependency(ProfileActivity activity, ProfileViewContract view) {
        activity.view = view;
    }
}
