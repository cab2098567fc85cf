package app.di;

import profile.ProfileActivity;

/**
 * Sets the profile screen's view.
 */
public interface ProfileInjector {
  void inject(ProfileActivity activity);
}
