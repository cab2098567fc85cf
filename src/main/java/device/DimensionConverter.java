package device;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Facts about the device's screen.
 */
public final class DimensionConverter {
    private static final int SMALL_SCREEN_HEIGHT_DP = 600;

    private DimensionConverter() {
    }

    /** A screen less than 600 dp tall, where the code keypad gets smaller text. */
    public static boolean isSmallDevice() {
        return TaxophoneApplication.instance().getResources().getConfiguration().screenHeightDp < SMALL_SCREEN_HEIGHT_DP;
    }
}
