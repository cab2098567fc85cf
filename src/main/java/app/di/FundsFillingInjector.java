/*
 * Contract for injecting a FundsFillingActivity handed to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;

public interface FundsFillingInjector {
  void inject(FundsFillingActivity activity);
}
