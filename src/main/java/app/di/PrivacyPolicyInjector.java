/*
 * Contract for injecting a PrivacyPolicyActivity given to it.
 */
package app.di;

import ru.zenrenix.taxophone.ui.privacy_policy.PrivacyPolicyActivity;

public interface PrivacyPolicyInjector {
  void inject(PrivacyPolicyActivity activity);
}
