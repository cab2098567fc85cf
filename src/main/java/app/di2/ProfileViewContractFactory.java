package app.di2;

import profile.ProfileViewContract;

public final class ProfileViewContractFactory implements h9.a_2<ProfileViewContract> {
  /**
   * Same ProfileModule as the presenter factory; nothing is cached in this class.
   */
  public static ProfileViewContract provide(ProfileModule module) {
    return v7.b_2.c(module.getProfileViewContract());
  }
}
