package ru.zenrenix.taxophone.ui.current_orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.di.CurrentOrdersComponent;

import modules.CurrentOrdersModule;

import orders.OrdersPresenter;
import orders.OrdersViewContract;

import ru.zenrenix.taxophone.view.activities.BaseActivity;
import ru.zenrenix.taxophone.view.activities.base.MenuActivity;

/**
 * The current orders screen: its component gives it the presenter and the view, which it shows.
 */
public class CurrentOrdersActivity extends BaseActivity {

    private static final String EXTRA_LAUNCH_MODE = "launch_mode";

    public OrdersPresenter presenter;
    public OrdersViewContract view;

    /**
     * Opens the list; launchMode is the menu screen it goes back to.
     */
    public static void start(Context context, MenuActivity.Screen launchMode) {
        context.startActivity(new Intent(context, CurrentOrdersActivity.class).putExtra(EXTRA_LAUNCH_MODE, launchMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentOrdersComponent.builder().setModule(new CurrentOrdersModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
