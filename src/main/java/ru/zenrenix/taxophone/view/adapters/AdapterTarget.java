package ru.zenrenix.taxophone.view.adapters;

import android.content.Context;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class AdapterTarget {
    public Context context;
}
