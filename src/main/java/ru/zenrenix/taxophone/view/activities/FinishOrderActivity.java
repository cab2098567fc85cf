package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.zenrenix.taxophone.R;

/**
 * The end of the trip: tells the user the trip is over and goes back to the main screen.
 */
public class FinishOrderActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FinishOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_order);
        findViewById(R.id.finish_order_done).setOnClickListener(v -> {
            MainActivity.launchWithReset(this);
            finish();
        });
    }
}
