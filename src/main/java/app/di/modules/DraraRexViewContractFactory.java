/*
 * Returns the DraraRexViewContract that the held DraraRexModule gives from getDraraRexViewContract
 * and checks it for null on every call; the factory stores nothing but the module.
 */
package app.di.modules;

import crewtypesscreen.DraraRexViewContract;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DraraRexViewContractFactory implements Provider<DraraRexViewContract> {
  private final DraraRexModule module;

  public DraraRexViewContractFactory(DraraRexModule module) {
    this.module = module;
  }

  /**
   * The same DraraRexModule that supplies the presenter supplies the view contract here.
   */
  public static DraraRexViewContract provide(DraraRexModule module) {
    return Preconditions.checkNotNullFromProvides(module.getDraraRexViewContract());
  }

  /**
   * Delegates to provide with the stored module.
   */
  @Override
  public DraraRexViewContract get() {
    return provide(module);
  }
}
