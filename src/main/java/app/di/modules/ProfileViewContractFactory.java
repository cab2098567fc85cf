/*
 * Supplies a ProfileViewContract by reading getProfileViewContract on the held ProfileModule, and
 * each call passes through Dagger's non-null check, which throws NullPointerException when the
 * module returns null.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import profile.ProfileViewContract;

public final class ProfileViewContractFactory implements Provider<ProfileViewContract> {
  private final ProfileModule module;

  public ProfileViewContractFactory(ProfileModule module) {
    this.module = module;
  }

  /**
   * Same ProfileModule as the presenter factory; nothing is cached in this class.
   */
  public static ProfileViewContract provide(ProfileModule module) {
    return Preconditions.checkNotNullFromProvides(module.getProfileViewContract());
  }

  /**
   * Forwards to provide with the stored module.
   */
  @Override
  public ProfileViewContract get() {
    return provide(module);
  }
}
