/*
 * Builds an injector for the language selection screen. The builder must first be given a module
 * with setModule. Each call of the returned injector then sets the activity's presenter and view
 * from that module through their factories.
 */
package app.di;

import app.di.modules.SelectLangModule;
import app.di.modules.SelectLangPresenterFactory;
import app.di.modules.SelectLangViewContractFactory;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.select_lang.SelectLangActivity;

/**
 * Entry point for injecting SelectLangActivity: its presenter and view come from the module.
 */
public final class SelectLangComponent {
  public static SelectLangComponentBuilder builder() {
    return new SelectLangComponentBuilder();
  }

  public static final class SelectLangComponentBuilder {
    private SelectLangModule module;

    private SelectLangComponentBuilder() {}

    public SelectLangComponentBuilder setModule(SelectLangModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public SelectLangInjector build() {
      // Throws if setModule was never called, so a missing module fails at build time rather than
      // during injection.
      Preconditions.checkBuilderRequirement(module, SelectLangModule.class);
      return activity -> {
        activity.presenter = SelectLangPresenterFactory.provide(module);
        activity.view = SelectLangViewContractFactory.provide(module);
      };
    }
  }
}
