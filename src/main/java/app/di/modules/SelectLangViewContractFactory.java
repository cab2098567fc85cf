/*
 * Supplies a SelectLangViewContract from createView on the held SelectLangModule and turns a null
 * result into a NullPointerException; nothing is cached here.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import selectlang.SelectLangViewContract;

public final class SelectLangViewContractFactory implements Provider<SelectLangViewContract> {
  private final SelectLangModule module;

  public SelectLangViewContractFactory(SelectLangModule module) {
    this.module = module;
  }

  public static SelectLangViewContract provide(SelectLangModule module) {
    // Invokes createView on the same SelectLangModule as the presenter factory.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  /**
   * Forwards to provide with the stored module.
   */
  @Override
  public SelectLangViewContract get() {
    return provide(module);
  }
}
