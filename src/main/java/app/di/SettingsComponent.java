package app.di;

import app.di2.SettingsModule;
import ru.zenrenix.taxophone.ui.settings.SettingsActivity;

/**
 * Entry point for injecting SettingsActivity: its presenter and view come from the module.
 */
public final class SettingsComponent {
  public static SettingsComponentBuilder builder() {
    return new SettingsComponentBuilder();
  }

  public static final class SettingsComponentBuilder {
    private SettingsModule module;

    private SettingsComponentBuilder() {}

    public SettingsComponentBuilder setModule(SettingsModule module) {
      this.module = v7.b_2.b(module);
      return this;
    }

    public SettingsInjector build() {
      v7.b_2.a(module, SettingsModule.class);
      return activity -> {
        activity.presenter = v7.b_2.c(module.createPresenter());
        activity.view = v7.b_2.c(module.createView());
      };
    }
  }
}
