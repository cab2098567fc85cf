package config;

/**
 * The configuration the server keeps for the signed-in user.
 */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    /** Called after a sign-in: nothing is cached yet, so the next read already loads the new user's configuration. */
    public void reload() {
    }
}
