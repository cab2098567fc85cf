package ru.zenrenix.taxophone.view.activities.load;

import android.content.Context;
import android.content.Intent;

import app.geo.ClientDataLoader;
import app.splash.SplashActivity;
import cache.CacheStatus;
import events.UpdateParams;
import vtm.VtmGroupManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: loads the service groups, starts the sync of the user's data, then opens the screen that picks
 * among the groups.
 */
public class InitialActivity extends SplashActivity {

    /** Starts the app over from its first screen. */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InitialActivity.class));
    }

    @Override
    public void onStartLoading() {
        // Without groups (no server and nothing cached) openNextScreen opens nothing and the app closes.
        loadDisposables.add(VtmGroupManager.getInstance().fetchVtmGroupInfo(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startDataSync, error -> startDataSync()));
    }

    /** The sync runs on while the next screens show; it is for the group picked last time, if any. */
    private void startDataSync() {
        VtmGroupManager groups = VtmGroupManager.getInstance();
        ClientDataLoader.getInstance().startDataSync(
                new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
        openNextScreen();
    }

    @Override
    public void onPrepare() {
        // The splash shows its art alone, without the title bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
