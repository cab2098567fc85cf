/*
 * Hosts the feedbacks screen. The component, built over a module that wraps this activity,
 * supplies the presenter and the view, and onCreate shows that view and binds it to the presenter.
 */
package ru.zenrenix.taxophone.ui.feedbacks;

import android.os.Bundle;
import android.view.View;
import app.di.FeedbacksComponent;
import app.di.modules.FeedbacksModule;
import feedbacks.FeedbacksPresenter;
import feedbacks.FeedbacksViewContract;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The feedbacks screen: its component gives it the presenter and the view, which it shows.
 */
public class FeedbacksActivity extends BaseActivity {
    public FeedbacksPresenter presenter;
    public FeedbacksViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both public fields are set by this inject call. Moving setContentView or attachView
        // above it would use null fields.
        FeedbacksComponent.builder().setModule(new FeedbacksModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Releases the view from the presenter, mirroring attachView, while the activity still
        // exists.
        presenter.detachView();
        super.onDestroy();
    }
}
