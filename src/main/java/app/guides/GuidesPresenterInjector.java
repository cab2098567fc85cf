package app.guides;

import analytics.Analytics;
import app.database.AppDatabase;
import guides.GuidesPresenterImpl;

/**
 * Sets the fields of GuidesPresenterImpl that the app graph injects.
 */
public final class GuidesPresenterInjector {
  private GuidesPresenterInjector() {
  }

  public static void injectDatabase(GuidesPresenterImpl target, AppDatabase value) {
    target.appDatabase = value;
  }

  public static void injectAnalytics(GuidesPresenterImpl target, Analytics value) {
    target.analytics = value;
  }
}
