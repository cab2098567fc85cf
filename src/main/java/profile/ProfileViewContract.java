package profile;

/**
 * The view of the profile screen, as its presenter sees it.
 */
public interface ProfileViewContract {
}
