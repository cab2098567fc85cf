package fundsfilling;

import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;

/**
 * Sets the funds filling screen's presenter and view, which its component provides.
 */
public final class FundsFillingActivityFieldSetter {
    private FundsFillingActivityFieldSetter() {
    }

    public static void setFirstDependency(FundsFillingActivity activity, FundsFillingPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(FundsFillingActivity activity, FundsFillingViewContract view) {
        activity.view = view;
    }
}
