/*
 * Hosts the orders history screen. The component fills the presenter and view fields, and onCreate
 * then shows that view as the whole content and binds it to the presenter.
 */
package ru.zenrenix.taxophone.ui.orders_history;

import android.os.Bundle;
import android.view.View;
import app.di.OrdersHistoryComponent;
import app.di.modules.OrdersHistoryModule;
import ordershistory.OrdersHistoryPresenter;
import ordershistory.OrdersHistoryViewContract;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * The orders history screen: its component gives it the presenter and the view, which it shows.
 */
public class OrdersHistoryActivity extends BaseActivity {
    public OrdersHistoryPresenter presenter;
    public OrdersHistoryViewContract view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set by this inject call. The cast on the next line needs the injected
        // contract object to be an Android View.
        OrdersHistoryComponent.builder().setModule(new OrdersHistoryModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        // Detaching mirrors attachView from onCreate and runs while the activity is still alive.
        presenter.detachView();
        super.onDestroy();
    }
}
