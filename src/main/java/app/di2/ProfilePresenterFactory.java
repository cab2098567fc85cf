package app.di2;

import profile.ProfilePresenter;

public final class ProfilePresenterFactory implements h9.a_2<ProfilePresenter> {
  private final ProfileModule module;

  public ProfilePresenterFactory(ProfileModule module) {
    this.module = module;
  }

  /**
   * The caller passes the ProfileModule; each call asks it again.
   */
  public static ProfilePresenter provide(ProfileModule module) {
    return v7.b_2.c(module.getProfilePresenter());
  }

  @Override
  public ProfilePresenter get() {
    return provide(module);
  }
}
