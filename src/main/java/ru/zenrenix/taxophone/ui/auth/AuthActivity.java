package ru.zenrenix.taxophone.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.authscreen.AuthScreen;
import app.authscreen.AuthViewContract;
import app.di.AuthComponent;
import app.di.modules.AuthDependencies;

import screens.AppScreens;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.BaseActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;

import topbar.ActionCallback;

/**
 * The sign-in screen: hosts the auth view under a top bar and lets the presenter run the sign-in. Once signed
 * in, it opens the main screen; opened from the menu, it returns to its caller instead and has the caller reload.
 */
public class AuthActivity extends BaseActivity implements ActionCallback, AuthScreen.Callback {
    private static final String EXTRA_RETURN_BACK = "return_back";

    /** The caller to reload after the sign-in; a listener can't travel in an Intent. */
    private static ActivityBase.ActivityBaseListener reloadListener;

    public AuthScreen screen;
    public AuthViewContract view;

    /** The first flag is the one the menu passes as false: this screen has no mode that it would turn on. */
    public static void start(Context context, boolean unused, boolean returnBack, ActivityBase.ActivityBaseListener listener) {
        reloadListener = listener;
        context.startActivity(new Intent(context, AuthActivity.class).putExtra(EXTRA_RETURN_BACK, returnBack));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        AuthComponent.builder().setDependencies(new AuthDependencies(this)).build().inject(this);
        ((ViewGroup) findViewById(R.id.auth_container)).addView((View) view);
        screen.attachActivity(this);
        screen.attachView(view);
        screen.setupTopBar(findViewById(R.id.auth_top_bar), this);
        screen.setCallback(this);
        screen.startAuth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.getAnalytics().trackScreen(this, AppScreens.AUTH, AuthActivity.class, new Bundle());
    }

    @Override
    protected void onDestroy() {
        screen.detachView();
        super.onDestroy();
    }

    @Override
    public void call() {
        onBackPressed();
    }

    @Override
    public void onComplete() {
        if (!getIntent().getBooleanExtra(EXTRA_RETURN_BACK, false)) {
            MainActivity.launch(this);
        } else if (reloadListener != null) {
            reloadListener.reloadInterface();
        }
        reloadListener = null;
        finish();
    }
}
