package app.di2;

import crewtypesscreen.DraraRexPresenter;

public final class DraraRexPresenterFactory implements h9.a_2<DraraRexPresenter> {
  private final DraraRexModule module;

  public DraraRexPresenterFactory(DraraRexModule module) {
    this.module = module;
  }

  /**
   * Static only: the caller supplies the DraraRexModule the presenter comes from.
   */
  public static DraraRexPresenter provide(DraraRexModule module) {
    return v7.b_2.c(module.getDraraRexPresenter());
  }

  @Override
  public DraraRexPresenter get() {
    return provide(module);
  }
}
