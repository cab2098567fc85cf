package dimensions;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DimensionConverter {

    public static int dpToPx(int dp) {
        return Math.round(dp * TaxophoneApplication.instance().getResources().getDisplayMetrics().density);
    }
}
