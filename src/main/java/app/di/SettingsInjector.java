/*
 * Contract for injecting a SettingsActivity passed in.
 */
package app.di;

import ru.zenrenix.taxophone.ui.settings.SettingsActivity;

public interface SettingsInjector {
  void inject(SettingsActivity activity);
}
