package ru.zenrenix.taxophone.view.activities;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends OrderBaseActivity {
}
