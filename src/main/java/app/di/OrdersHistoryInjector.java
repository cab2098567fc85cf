/*
 * Contract for injecting an OrdersHistoryActivity passed in.
 */
package app.di;

import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryActivity;

public interface OrdersHistoryInjector {
  void inject(OrdersHistoryActivity activity);
}
