package app.di;

import ru.zenrenix.taxophone.ui.bundles_history.BundlesHistoryActivity;

/**
 * Fills an existing BundlesHistoryActivity in place and returns nothing.
 */
public interface BundlesHistoryInjector {
  void inject(BundlesHistoryActivity activity);
}
