/*
 * Hands services to a SelectLangPresenterImpl through its public setter methods rather than by
 * field access, so whatever those setters do with the value runs at injection time. Each method
 * forwards one value and returns nothing.
 */
package app.selectlang;

import analytics.Analytics;
import logging.LoggingProvider;
import preferences.PreferencesHolder;
import selectlang.SelectLangPresenterImpl;

/**
 * Sets the fields of SelectLangPresenterImpl that the app graph injects.
 */
public final class SelectLangPresenterInjector {
  private SelectLangPresenterInjector() {
  }

  public static void injectAnalytics(SelectLangPresenterImpl target, Analytics value) {
    target.setAnalytics(value);
  }

  public static void injectPreferencesHolder(SelectLangPresenterImpl target, PreferencesHolder value) {
    target.setPreferencesHolder(value);
  }

  public static void injectLoggingProvider(SelectLangPresenterImpl target, LoggingProvider value) {
    target.setLoggingProvider(value);
  }
}
