package ru.zenrenix.taxophone.ui.funds_filling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.di.FundsFillingComponent;
import app.di.modules.FundsFillingModule;

import fundsfilling.FundsFillingPresenter;
import fundsfilling.FundsFillingViewContract;

import ru.zenrenix.taxophone.view.activities.BaseActivity;

/**
 * Top-up of the user's balance: its component gives it the presenter and the view, which it shows. The
 * callback runs once the user is done, so the screen that sent the user here loads the balance again.
 */
public class FundsFillingActivity extends BaseActivity {

    /** Runs when the user leaves the top-up. */
    public interface Callback {
        void onFundsFilled();
    }

    private static Callback callback;

    public FundsFillingPresenter presenter;
    public FundsFillingViewContract view;

    public static void start(Context context, Callback onFilled) {
        callback = onFilled;
        context.startActivity(new Intent(context, FundsFillingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FundsFillingComponent.builder().setModule(new FundsFillingModule(this)).build().inject(this);
        setContentView((View) view);
        presenter.attachView(view);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        Callback done = callback;
        callback = null;
        if (done != null && isFinishing()) {
            done.onFundsFilled();
        }
        super.onDestroy();
    }
}
