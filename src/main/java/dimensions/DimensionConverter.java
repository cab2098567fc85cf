package dimensions;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Converts density-independent pixels to the screen's pixels, and gives the sizes of the screen and of the
 * order screen's parts in pixels.
 */
public class DimensionConverter {

    public static int dpToPx(int dp) {
        return Math.round(dp * TaxophoneApplication.instance().getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight() {
        return TaxophoneApplication.instance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getChatHeight() {
        return TaxophoneApplication.instance().getResources().getDimensionPixelSize(R.dimen.chat_height);
    }
}
