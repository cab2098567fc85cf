package preferences;

import java.util.Locale;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The user's language settings.
 */
public class PreferencesHolder {

    private static PreferencesHolder instance;

    public static synchronized PreferencesHolder getInstance() {
        if (instance == null) {
            instance = new PreferencesHolder();
        }
        return instance;
    }

    /** The locale the app shows itself in. */
    public Locale getLocale() {
        return TaxophoneApplication.instance().getResources().getConfiguration().getLocales().get(0);
    }
}
