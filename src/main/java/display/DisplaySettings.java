package display;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * How the app lays out its screens for the display: a short display gets the compact layout, where panels
 * take the place of dialogs.
 */
public class DisplaySettings {
    private static final int COMPACT_HEIGHT_DP = 600;
    private static final DisplaySettings INSTANCE = new DisplaySettings();

    public static DisplaySettings getInstance() {
        return INSTANCE;
    }

    public boolean isCompactMode() {
        return TaxophoneApplication.instance().getResources().getConfiguration().screenHeightDp < COMPACT_HEIGHT_DP;
    }
}
