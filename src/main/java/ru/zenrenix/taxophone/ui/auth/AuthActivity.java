package ru.zenrenix.taxophone.ui.auth;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The sign-in screen (placeholder until the sign-in screen lands).
 */
public class AuthActivity extends BaseActivity {
}
