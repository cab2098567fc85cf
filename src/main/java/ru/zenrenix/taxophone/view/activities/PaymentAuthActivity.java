package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import services.AppServices;

/**
 * The card's web-form authorisation: the page whose URL the order screen stored in AppServices.
 */
public class PaymentAuthActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PaymentAuthActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        setContentView(page);
        page.loadUrl(AppServices.getInstance().getPaymentAuthUrl());
    }
}
