/*
 * Hosts the favorites screen. onCreate asks the component to fill the presenter and view fields,
 * sets that view as the whole content and attaches it to the presenter.
 */
package ru.zenrenix.taxophone.ui.favorite;

import android.os.Bundle;
import android.view.View;
import app.di.FavoriteComponent;
import favorite.FavoritePresenter;
import favorite.FavoriteViewContract;
import modules.FavoriteModule;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The favorites screen: its component gives it the presenter and the view, which it shows.
 */
public class FavoriteActivity extends BaseActivity {
    public FavoritePresenter presenter;
    public FavoriteViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are null until this call, so setContentView and attachView must stay after
        // it.
        FavoriteComponent.builder().setModule(new FavoriteModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Detaching comes before super.onDestroy, mirroring the attach that follows setup in
        // onCreate.
        presenter.detachView();
        super.onDestroy();
    }
}
