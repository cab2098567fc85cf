package ru.zenrenix.taxophone.view.adapters;

import android.content.Context;

/**
 * The finish-order choice adapter; AppGraph.inject gives it the app context.
 */
public class FinishOrderChoiceAdapter {
    public Context context;
}
