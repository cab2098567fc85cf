package app.profile;

import logging.LoggingProvider;
import preferences.PreferencesHolder;

/**
 * Sets the fields of CardTarget that the app graph injects.
 */
public final class CardMembersInjector {
  private CardMembersInjector() {
  }

  public static void injectPreferencesHolder(CardTarget target, PreferencesHolder value) {
    target.preferencesHolder = value;
  }

  public static void injectLoggingProvider(CardTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
