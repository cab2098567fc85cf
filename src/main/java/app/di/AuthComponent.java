/*
 * Fills an AuthActivity with a screen and a view. The builder collects one AuthDependencies
 * object, and build checks that it was given before wrapping it in a private injector. Each inject
 * call then makes both values from those same dependencies and writes them into the activity
 * through AuthActivityFieldSetter.
 */
package app.di;

import app.authscreen.AuthActivityFieldSetter;
import app.di.modules.AuthDependencies;
import app.di.modules.AuthScreenFactory;
import app.di.modules.AuthViewFactory;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.auth.AuthActivity;

public final class AuthComponent {
  public static AuthComponentBuilder builder() {
    return new AuthComponentBuilder();
  }

  public static final class AuthComponentBuilder {
    private AuthDependencies dependencies;

    private AuthComponentBuilder() {}

    public AuthComponentBuilder setDependencies(AuthDependencies dependencies) {
      this.dependencies = Preconditions.checkNotNull(dependencies);
      return this;
    }

    public AuthInjector build() {
      // Throws IllegalStateException if setDependencies was never called, so no injector exists
      // without dependencies.
      Preconditions.checkBuilderRequirement(dependencies, AuthDependencies.class);
      return new AuthComponentImpl(dependencies);
    }
  }

  private static final class AuthComponentImpl implements AuthInjector {
    private final AuthDependencies dependencies;

    private final AuthComponentImpl self = this;

    private AuthComponentImpl(AuthDependencies dependencies) {


      this.dependencies = dependencies;
    }


    @Override
    public void inject(AuthActivity activity) {
      injectActivity(activity);
    }

    private AuthActivity injectActivity(AuthActivity instance) {
      // The screen is set before the view, and the component caches neither, so both factories run
      // again on every inject.
      AuthActivityFieldSetter.setScreen(instance, AuthScreenFactory.provide(dependencies));
      AuthActivityFieldSetter.setView(instance, AuthViewFactory.provide(dependencies));
      return instance;
    }
  }
}
