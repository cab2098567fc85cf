/*
 * Built from one AboutModule, it fills an AboutActivity by asking that module for a presenter and
 * a view again on every inject call. The builder rejects a null module at once, and build() throws
 * if no module was set.
 */
package app.di;

import app.di.modules.AboutModule;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.about.AboutActivity;

/**
 * Fills AboutActivity's presenter and view from the module it is built with.
 */
public final class AboutInjector {
  private final AboutModule module;

  private AboutInjector(AboutModule module) {
    this.module = module;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void inject(AboutActivity activity) {
    // The presenter is set before the view. If createPresenter returns null,
    // checkNotNullFromProvides throws and the view field is left untouched.
    activity.presenter = Preconditions.checkNotNullFromProvides(module.createPresenter());
    activity.view = Preconditions.checkNotNullFromProvides(module.createView());
  }

  public static final class Builder {
    private AboutModule module;

    private Builder() {}

    public Builder module(AboutModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public AboutInjector build() {
      Preconditions.checkBuilderRequirement(module, AboutModule.class);
      return new AboutInjector(module);
    }
  }
}
