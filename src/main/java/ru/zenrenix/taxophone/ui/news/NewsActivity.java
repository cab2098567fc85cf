/*
 * Hosts the news screen. The static start opens it from any context, and onCreate has the
 * component fill the presenter and view fields, then sets that view as the content and attaches it
 * to the presenter.
 */
package ru.zenrenix.taxophone.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.di.NewsComponent;

import modules.NewsModule;

import news.NewsPresenter;
import news.NewsViewContract;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The service's news for the user: its component gives it the presenter and the view, which it shows.
 */
public class NewsActivity extends BaseActivity {
    public NewsPresenter presenter;
    public NewsViewContract view;

    public static void start(Context context, boolean unreadOnly, int newsId, int groupId, boolean fromPush) {
        context.startActivity(new Intent(context, NewsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected fields are used right after this call, so setContentView and attachView
        // must not move above it.
        NewsComponent.builder().setModule(new NewsModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // The presenter lets go of the view before the activity finishes being destroyed, the
        // reverse of onCreate.
        presenter.detachView();
        super.onDestroy();
    }
}
