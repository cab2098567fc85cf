package ru.zenrenix.taxophone.ui.privacy_policy;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The privacy policy screen, as PrivacyPolicyInjector names it; nothing opens it yet.
 */
public class PrivacyPolicyActivity extends BaseActivity {
}
