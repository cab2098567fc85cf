package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import addresses.Address;
import addresses.AddressList;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;

/**
 * The main screen in its plainest form: the stops of the order and the button that orders it, which
 * opens the order screen to find a crew.
 */
public class MainActivity extends BaseActivity implements ActivityBase.ActivityBaseListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void start(Context context) {
        launch(context);
    }

    /** Back to the main screen with the order that was followed, or chosen to follow, cleared. */
    public static void launchWithReset(Context context) {
        AppPreferences.clearOrderState();
        AppPreferences.getInstance().resetRestoredOrder();
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_order_button).setOnClickListener(v -> order());
    }

    private void order() {
        String from = ((EditText) findViewById(R.id.main_from)).getText().toString().trim();
        String to = ((EditText) findViewById(R.id.main_to)).getText().toString().trim();
        if (TextUtils.isEmpty(from)) {
            return;
        }
        AddressList stops = new AddressList(new Address(from, "", "", 0, 0));
        if (!TextUtils.isEmpty(to)) {
            stops.add(new Address(to, "", "", 0, 0));
        }
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAddressList(stops);
        preferences.setAutoSearchPending(true);
        SelectCrewActivity.start(this, this);
    }

    @Override
    public void reloadInterface() {
    }
}
