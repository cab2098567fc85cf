package ru.zenrenix.taxophone.ui.orders_history.adapters;

import android.content.Context;

/**
 * The order-history finish-order choice adapter; AppGraph.inject gives it the app context.
 */
public class FinishOrderChoiceAdapter {
    public Context context;
}
