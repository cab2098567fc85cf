/*
 * Exposes UiModule's ButtonsState to the graph: create wraps the module once, and each get
 * re-reads its fixed property, so every call returns that one instance or throws
 * NullPointerException on null.
 */
package app.di.modules;

import buttons.ButtonsState;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The buttons state that UiModule holds.
 */
public final class ButtonsStateBus_Factory implements Provider<ButtonsState> {
  private final UiModule module;

  private ButtonsStateBus_Factory(UiModule module) {
    this.module = module;
  }

  public static ButtonsStateBus_Factory create(UiModule module) {
    return new ButtonsStateBus_Factory(module);
  }

  @Override
  public ButtonsState get() {
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
