package app.di2;

import profile.ProfileViewContract;

public final class ProfileViewContractFactory implements h9.a_2<ProfileViewContract> {
  private final ProfileModule module;

  public ProfileViewContractFactory(ProfileModule module) {
    this.module = module;
  }

  /**
   * Same ProfileModule as the presenter factory; nothing is cached in this class.
   */
  public static ProfileViewContract provide(ProfileModule module) {
    return v7.b_2.c(module.getProfileViewContract());
  }

  @Override
  public ProfileViewContract get() {
    return provide(module);
  }
}
