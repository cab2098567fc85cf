/*
 * Static helpers that write an AuthActivity's screen and view fields directly, so code outside the
 * activity can supply both.
 */
package app.authscreen;

import ru.zenrenix.taxophone.ui.auth.AuthActivity;

public final class AuthActivityFieldSetter {
    public static void setScreen(AuthActivity delegate, AuthScreen value) {
        delegate.screen = value;
    }

    public static void setView(AuthActivity delegate, AuthViewContract value) {
        delegate.view = value;
    }
}
