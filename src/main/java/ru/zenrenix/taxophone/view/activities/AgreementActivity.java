/*
 * Opens a screen with the agreement text that the app's services hold. The text sits in a plain
 * view built in code and placed in a scroll view, with no layout file.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import services.AppServices;

/**
 * Shows the card-payment agreement that came as text.
 */
public class AgreementActivity extends BaseActivity {

    public static void startAgreementActivity(Context context) {
        context.startActivity(new Intent(context, AgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // The text is read once, at creation.
        textView.setText(AppServices.getInstance().getAgreementText());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
