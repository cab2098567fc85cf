package ru.zenrenix.taxophone.view.activities;

import ru.zenrenix.taxophone.view.activities.base.OrderCheckActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends OrderCheckActivity {

    /**
     * Every answer to the bonus hint comes here first; the skip and apply answers then go on with
     * the order checks.
     */
    @Override
    public void onConfirmed() {
    }
}
