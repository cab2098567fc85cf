package app.di2;

import buttons.ButtonsState;

/**
 * The buttons state that UiModule holds.
 */
public final class ButtonsStateBus_Factory implements h9.a_2<ButtonsState> {
  private final UiModule module;

  private ButtonsStateBus_Factory(UiModule module) {
    this.module = module;
  }

  public static ButtonsStateBus_Factory create(UiModule module) {
    return new ButtonsStateBus_Factory(module);
  }

  @Override
  public ButtonsState get() {
    return v7.b_2.c(module.getProvider());
  }
}
