/*
 * Supplies a ProfilePresenter from the held ProfileModule through getProfilePresenter; Dagger's
 * Preconditions rejects a null result, and get() reaches it only through the static provide.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import profile.ProfilePresenter;

public final class ProfilePresenterFactory implements Provider<ProfilePresenter> {
  private final ProfileModule module;

  public ProfilePresenterFactory(ProfileModule module) {
    this.module = module;
  }

  /**
   * The caller passes the ProfileModule; each call asks it again.
   */
  public static ProfilePresenter provide(ProfileModule module) {
    return Preconditions.checkNotNullFromProvides(module.getProfilePresenter());
  }

  @Override
  public ProfilePresenter get() {
    return provide(module);
  }
}
