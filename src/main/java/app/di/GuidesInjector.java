/*
 * Contract for injecting a GuidesActivity instance given to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.guides.GuidesActivity;

public interface GuidesInjector {
  void inject(GuidesActivity activity);
}
