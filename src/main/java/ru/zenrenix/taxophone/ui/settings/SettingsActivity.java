/*
 * Builds the settings screen's dependency graph when the activity is created, shows the injected
 * view, and attaches it to the presenter. The view is detached from the presenter when the
 * activity is destroyed.
 */
package ru.zenrenix.taxophone.ui.settings;

import android.os.Bundle;
import android.view.View;
import app.di.SettingsComponent;
import app.di.modules.SettingsModule;
import ru.zenrenix.taxophone.view.activities.BaseActivity;
import settings.SettingsPresenter;
import settings.SettingsViewContract;

/**
 * The settings screen: its component gives it the presenter and the view, which it shows.
 */
public class SettingsActivity extends BaseActivity {
    public SettingsPresenter presenter;
    public SettingsViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must run before the next two lines, because the presenter and view fields stay
        // null until inject fills them.
        SettingsComponent.builder().setModule(new SettingsModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
