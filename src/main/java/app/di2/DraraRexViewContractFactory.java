package app.di2;

import crewtypesscreen.DraraRexViewContract;

public final class DraraRexViewContractFactory implements h9.a_2<DraraRexViewContract> {
  private final DraraRexModule module;

  public DraraRexViewContractFactory(DraraRexModule module) {
    this.module = module;
  }

  /**
   * The same DraraRexModule that supplies the presenter supplies the view contract here.
   */
  public static DraraRexViewContract provide(DraraRexModule module) {
    return v7.b_2.c(module.getDraraRexViewContract());
  }

  @Override
  public DraraRexViewContract get() {
    return provide(module);
  }
}
