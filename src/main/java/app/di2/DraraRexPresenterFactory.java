package app.di2;

import crewtypesscreen.DraraRexPresenter;

public final class DraraRexPresenterFactory implements h9.a_2<DraraRexPresenter> {
  /**
   * Static only: the caller supplies the DraraRexModule the presenter comes from.
   */
  public static DraraRexPresenter provide(DraraRexModule module) {
    return v7.b_2.c(module.getDraraRexPresenter());
  }
}
