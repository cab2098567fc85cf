package settings;

/**
 * The view of the settings screen, as its presenter sees it.
 */
public interface SettingsViewContract {
}
