package app.di;

import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailActivity;

/**
 * Sets the balance detail screen's presenter and view.
 */
public interface BalanceDetailInjector {
  void inject(BalanceDetailActivity activity);
}
