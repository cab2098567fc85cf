/*
 * Hosts the guides screen. The component fills the presenter and view fields, and onCreate then
 * sets the view as the content and attaches it to the presenter.
 */
package ru.zenrenix.taxophone.ui.guides;

import android.os.Bundle;
import android.view.View;
import app.di.GuidesComponent;
import app.di.modules.GuidesModule;
import guides.GuidesPresenter;
import guides.GuidesViewContract;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The guides screen: its component gives it the presenter and the view, which it shows.
 */
public class GuidesActivity extends BaseActivity {
    public GuidesPresenter presenter;
    public GuidesViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the two lines below, which read both fields.
        GuidesComponent.builder().setModule(new GuidesModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached from the view here, the reverse of the attach in onCreate.
        presenter.detachView();
        super.onDestroy();
    }
}
