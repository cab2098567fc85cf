package balancedetail;

import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailActivity;

/**
 * Sets the balance detail screen's presenter and view, which its component provides.
 */
public final class BalanceDetailActivityFieldSetter {
    private BalanceDetailActivityFieldSetter() {
    }

    public static void setFirstDependency(BalanceDetailActivity activity, BalanceDetailPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(BalanceDetailActivity activity, BalanceDetailViewContract view) {
        activity.view = view;
    }
}
