package ru.zenrenix.taxophone.ui.current_orders;

import android.content.Context;
import android.content.Intent;

import ru.zenrenix.taxophone.view.activities.BaseActivity;
import ru.zenrenix.taxophone.view.activities.base.MenuActivity;

/**
 * The list of the user's current orders. PLACEHOLDER until the list is written: it only lets the
 * screens that open it do so.
 */
public class CurrentOrdersActivity extends BaseActivity {

    private static final String EXTRA_LAUNCH_MODE = "launch_mode";

    /**
     * Opens the list; launchMode is the menu screen it goes back to.
     */
    public static void start(Context context, MenuActivity.Screen launchMode) {
        context.startActivity(new Intent(context, CurrentOrdersActivity.class).putExtra(EXTRA_LAUNCH_MODE, launchMode));
    }
}
