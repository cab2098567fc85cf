package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;

/**
 * The main screen. PLACEHOLDER until the main screen is written: it only lets the screens that
 * return to it do so.
 */
public class MainActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
