/*
 * Supplies a BonusView by calling createView on a UserInfoModule for each request; Dagger's
 * Preconditions rejects a null result with a NullPointerException.
 */
package app.di.modules;

import bonus.BonusView;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BonusViewFactory implements Provider<BonusView> {
  private final UserInfoModule module;

  public BonusViewFactory(UserInfoModule module) {
    this.module = module;
  }

  /**
   * Takes UserInfoModule, whose createView must return a BonusView.
   */
  public static BonusView provide(UserInfoModule module) {
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public BonusView get() {
    return provide(module);
  }
}
