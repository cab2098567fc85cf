package ru.zenrenix.taxophone.ui.sharing;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The sharing screen, as SharingInjector names it; nothing opens it yet.
 */
public class SharingActivity extends BaseActivity {
}
