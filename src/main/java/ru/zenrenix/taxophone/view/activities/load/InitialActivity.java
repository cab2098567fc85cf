package ru.zenrenix.taxophone.view.activities.load;

import android.content.Context;
import android.content.Intent;

import app.splash.SplashActivity;
import vtm.VtmGroupManager;

/**
 * The launcher: loads the service groups, then opens the screen that picks among them.
 */
public class InitialActivity extends SplashActivity {

    /** Starts the app over from its first screen. */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InitialActivity.class));
    }

    @Override
    public void onStartLoading() {
        // Without groups (no server and nothing cached) openNextScreen opens nothing and the app closes.
        cache.a(VtmGroupManager.getInstance().fetchVtmGroupInfo(false)
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(this::openNextScreen, error -> openNextScreen()));
    }

    @Override
    public void onPrepare() {
        // The splash shows its art alone, without the title bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
