package app.di;

import ru.zenrenix.taxophone.ui.auth.AuthActivity;

/**
 * Sets the sign-in screen's presenter and view.
 */
public interface AuthInjector {
  void inject(AuthActivity activity);
}
