package ru.zenrenix.taxophone.view.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes the app: started on top of its screens, it finishes them and itself.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
