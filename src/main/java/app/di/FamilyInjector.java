package app.di;

import ru.zenrenix.taxophone.ui.family.FamilyActivity;

/**
 * Sets the family screen's presenter and view.
 */
public interface FamilyInjector {
  void inject(FamilyActivity activity);
}
