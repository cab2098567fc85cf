package app.di;

import app.di2.AboutModule;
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
    activity.presenter = v7.b_2.c(module.createPresenter());
    activity.view = v7.b_2.c(module.createView());
  }

  public static final class Builder {
    private AboutModule module;

    private Builder() {}

    public Builder module(AboutModule module) {
      this.module = v7.b_2.b(module);
      return this;
    }

    public AboutInjector build() {
      v7.b_2.a(module, AboutModule.class);
      return new AboutInjector(module);
    }
  }
}
