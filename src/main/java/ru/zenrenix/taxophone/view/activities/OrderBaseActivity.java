package ru.zenrenix.taxophone.view.activities;

import ru.zenrenix.taxophone.view.activities.base.MenuActivity;

/**
 * Base of the order screens.
 */
public class OrderBaseActivity extends MenuActivity {

    /**
     * A dialog can be added only while the activity is alive and its state is not saved.
     */
    protected boolean canShowDialogs() {
        return !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved();
    }
}
