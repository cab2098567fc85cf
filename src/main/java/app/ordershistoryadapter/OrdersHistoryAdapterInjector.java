package app.ordershistoryadapter;

import android.content.Context;
import ru.zenrenix.taxophone.ui.orders_history.adapters.FinishOrderChoiceAdapter;

/**
 * Sets the fields of FinishOrderChoiceAdapter that the app graph injects.
 */
public final class OrdersHistoryAdapterInjector {
  private OrdersHistoryAdapterInjector() {
  }

  public static void injectContext(FinishOrderChoiceAdapter target, Context value) {
    target.context = value;
  }
}
