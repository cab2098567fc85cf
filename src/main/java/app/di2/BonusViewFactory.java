package app.di2;

import bonus.BonusView;

public final class BonusViewFactory implements h9.a_2<BonusView> {
  private final UserInfoModule module;

  public BonusViewFactory(UserInfoModule module) {
    this.module = module;
  }

  /**
   * Takes UserInfoModule, whose createView must return a BonusView.
   */
  public static BonusView provide(UserInfoModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public BonusView get() {
    return provide(module);
  }
}
