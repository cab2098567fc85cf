/*
 * Supplies a DraraRexPresenter by calling getDraraRexPresenter on the held DraraRexModule for each
 * request; a null presenter is rejected with a NullPointerException instead of being injected.
 */
package app.di.modules;

import crewtypesscreen.DraraRexPresenter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DraraRexPresenterFactory implements Provider<DraraRexPresenter> {
  private final DraraRexModule module;

  public DraraRexPresenterFactory(DraraRexModule module) {
    this.module = module;
  }

  /**
   * Static only: the caller supplies the DraraRexModule the presenter comes from.
   */
  public static DraraRexPresenter provide(DraraRexModule module) {
    return Preconditions.checkNotNullFromProvides(module.getDraraRexPresenter());
  }

  /**
   * Reuses the static path so the stored module goes through the same check.
   */
  @Override
  public DraraRexPresenter get() {
    return provide(module);
  }
}
