/*
 * Injects the presenter and view through the component, makes the view the whole content and
 * attaches the presenter to it until the activity is destroyed.
 */
package ru.zenrenix.taxophone.ui.balance_detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import app.di.BalanceDetailComponent;
import app.di.modules.BalanceDetailModule;
import balancedetail.BalanceDetailPresenter;
import balancedetail.BalanceDetailViewContract;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The balance detail screen: its component gives it the presenter and the view, which it shows.
 */
public class BalanceDetailActivity extends BaseActivity {
    public BalanceDetailPresenter presenter;
    public BalanceDetailViewContract view;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BalanceDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and view are null until this line, so it must come before setContentView
        // and attachView.
        BalanceDetailComponent.builder().setModule(new BalanceDetailModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy lets the presenter drop the view before the activity is
        // torn down.
        presenter.detachView();
        super.onDestroy();
    }
}
