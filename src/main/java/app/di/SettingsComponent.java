/*
 * Builds an injector for the settings screen. setModule must be called before build, and each
 * injection asks the module's create methods for a presenter and a view.
 */
package app.di;

import app.di.modules.SettingsModule;
import dagger.internal.Preconditions;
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
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public SettingsInjector build() {
      Preconditions.checkBuilderRequirement(module, SettingsModule.class);
      return activity -> {
        // checkNotNullFromProvides throws when the module returns null, so a null from the module
        // fails the injection instead of being stored in the activity.
        activity.presenter = Preconditions.checkNotNullFromProvides(module.createPresenter());
        activity.view = Preconditions.checkNotNullFromProvides(module.createView());
      };
    }
  }
}
