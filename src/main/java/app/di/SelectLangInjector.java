/*
 * Contract for injecting a SelectLangActivity handed to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.select_lang.SelectLangActivity;

public interface SelectLangInjector {
  void inject(SelectLangActivity activity);
}
