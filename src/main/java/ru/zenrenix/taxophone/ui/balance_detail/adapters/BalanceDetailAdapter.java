/*
 * Only public fields for preferences, logging, app services and a context, each null until
 * assigned; it holds no logic.
 */
package ru.zenrenix.taxophone.ui.balance_detail.adapters;

import android.content.Context;
import logging.LoggingProvider;
import preferences.PreferencesHolder;
import services.AppServices;

/**
 * The balance detail adapter; AppGraph.inject fills these fields.
 */
public class BalanceDetailAdapter {
    public PreferencesHolder preferencesHolder;
    public LoggingProvider loggingProvider;
    public AppServices appServices;
    public Context context;
}
