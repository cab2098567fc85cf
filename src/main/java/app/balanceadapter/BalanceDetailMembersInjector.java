/*
 * Four static setters that assign a BalanceDetailAdapter's public fields directly, with no null
 * check. AppGraphComponent calls them in the order preferencesHolder, loggingProvider,
 * appServices, context. Its providers are DoubleCheck-cached, so every adapter injected by one
 * graph receives the same Context and service objects.
 */
package app.balanceadapter;

import android.content.Context;
import logging.LoggingProvider;
import preferences.PreferencesHolder;
import ru.zenrenix.taxophone.ui.balance_detail.adapters.BalanceDetailAdapter;
import services.AppServices;

/**
 * Sets the fields of BalanceDetailAdapter that the app graph injects.
 */
public final class BalanceDetailMembersInjector {
  private BalanceDetailMembersInjector() {
  }

  public static void injectPreferencesHolder(BalanceDetailAdapter target, PreferencesHolder value) {
    target.preferencesHolder = value;
  }

  public static void injectLoggingProvider(BalanceDetailAdapter target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectAppServices(BalanceDetailAdapter target, AppServices value) {
    target.appServices = value;
  }

  public static void injectContext(BalanceDetailAdapter target, Context value) {
    target.context = value;
  }
}
