package app.di;

import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;

/**
 * Sets the current orders screen's presenter and view.
 */
public interface CurrentOrdersInjector {
  void inject(CurrentOrdersActivity activity);
}
