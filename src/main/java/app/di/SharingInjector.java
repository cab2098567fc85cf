/*
 * Contract for injecting a SharingActivity given to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.sharing.SharingActivity;

public interface SharingInjector {
  void inject(SharingActivity activity);
}
