/*
 * Hosts the family screen. onCreate builds the component over a module that wraps this activity,
 * fills the presenter and view fields, shows the view and binds it to the presenter.
 */
package ru.zenrenix.taxophone.ui.family;

import android.os.Bundle;
import android.view.View;
import app.di.FamilyComponent;
import family.FamilyPresenter;
import family.FamilyViewContract;
import modules.FamilyModule;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The family screen: its component gives it the presenter and the view, which it shows.
 */
public class FamilyActivity extends BaseActivity {
    public FamilyPresenter presenter;
    public FamilyViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject must fill both public fields here, because the next two lines use them, and the
        // cast needs the view to be a View.
        FamilyComponent.builder().setModule(new FamilyModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Undoes the attachView done in onCreate before the activity itself is torn down.
        presenter.detachView();
        super.onDestroy();
    }
}
