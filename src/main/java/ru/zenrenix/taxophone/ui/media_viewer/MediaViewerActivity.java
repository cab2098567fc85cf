/*
 * Hosts the media viewer screen. onCreate builds its component with a module over this activity,
 * which fills the presenter and view fields, then shows the view and attaches it to the presenter.
 */
package ru.zenrenix.taxophone.ui.media_viewer;

import android.os.Bundle;
import android.view.View;
import app.di.MediaViewerComponent;
import mediaviewer.MediaViewerPresenter;
import mediaviewer.MediaViewerViewContract;
import modules.MediaViewerModule;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The media viewer screen: its component gives it the presenter and the view, which it shows.
 */
public class MediaViewerActivity extends BaseActivity {
    public MediaViewerPresenter presenter;
    public MediaViewerViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both public fields stay null until this call. The cast on the next line also requires
        // the injected view to be an Android View.
        MediaViewerComponent.builder().setModule(new MediaViewerModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy, so the presenter and view unbind in the reverse order
        // of setup.
        presenter.detachView();
        super.onDestroy();
    }
}
