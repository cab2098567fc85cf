package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import io.reactivex.Completable;

import java.util.Locale;

import lang.Language;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The language the user chose for the app, kept in the app's preferences. Until one is chosen the
 * app follows the system language.
 */
public class PreferencesHolder {

    private static final String FILE = "locale_prefs";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_LANGUAGE_TYPE = "language_type";
    private static final String KEY_NEW_LAYOUT = "new_layout";

    private static PreferencesHolder instance;

    public static synchronized PreferencesHolder getInstance() {
        if (instance == null) {
            instance = new PreferencesHolder();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return TaxophoneApplication.instance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean isNewLayout() {
        return prefs().getBoolean(KEY_NEW_LAYOUT, false);
    }

    private Language.LanguageType getLanguageType() {
        return Language.LanguageType.valueOf(
                prefs().getString(KEY_LANGUAGE_TYPE, Language.LanguageType.SYSTEM.name()));
    }

    /**
     * The system entry is selected while the app follows the system; any other entry when both its
     * code and its type were stored.
     */
    public boolean isLanguageSelected(Language language) {
        if (language.getType() == Language.LanguageType.SYSTEM) {
            return getLanguageType() == Language.LanguageType.SYSTEM;
        }
        return language.getType() == getLanguageType()
                && language.getCode().equals(prefs().getString(KEY_LANGUAGE_CODE, null));
    }

    /** The locale the app shows itself in. */
    public Locale getLocale() {
        return TaxophoneApplication.instance().getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The chosen language's locale; the system's while the app follows the system.
     */
    private Locale chosenLocale() {
        if (getLanguageType() == Language.LanguageType.SYSTEM) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return new Locale(prefs().getString(KEY_LANGUAGE_CODE, ""));
    }

    /**
     * Stores the language and switches the app's default locale and resources to it.
     */
    public Completable applyLanguage(Language language) {
        return Completable.fromAction(() -> {
            prefs().edit()
                    .putString(KEY_LANGUAGE_CODE, language.getCode())
                    .putString(KEY_LANGUAGE_TYPE, language.getType().name())
                    .apply();
            Locale locale = chosenLocale();
            Locale.setDefault(locale);
            Resources resources = TaxophoneApplication.instance().getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        });
    }

    /** The language the app shows itself in now. */
    public String getLanguageCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** Whether the language differs from the one stored at the last apply. */
    public boolean isLanguageChanged(String languageCode) {
        return !languageCode.equals(prefs().getString(KEY_LANGUAGE_CODE, null));
    }

    /** Forgets the chosen language: the app follows the system again. */
    public void clear() {
        prefs().edit().clear().apply();
    }
}
