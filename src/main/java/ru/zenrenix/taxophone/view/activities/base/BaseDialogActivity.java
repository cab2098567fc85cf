package ru.zenrenix.taxophone.view.activities.base;

import android.content.Intent;

import ru.zenrenix.taxophone.ui.auth.AuthActivity;

/**
 * Base of the dialog-showing activities: the way back to sign-in.
 */
public class BaseDialogActivity extends FragmentNavigationActivity {

    /**
     * Opens the sign-in screen and closes this one.
     */
    protected void returnToLogin() {
        startActivity(new Intent(this, AuthActivity.class));
        finish();
    }
}
