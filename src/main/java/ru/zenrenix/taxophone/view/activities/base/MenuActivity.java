package ru.zenrenix.taxophone.view.activities.base;

/**
 * Base of the screens that carry the app menu.
 */
public class MenuActivity extends ErrorDialogActivity {
}
