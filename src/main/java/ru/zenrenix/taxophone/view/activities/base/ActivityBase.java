package ru.zenrenix.taxophone.view.activities.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * A callback that a screen runs back on its caller once it is done.
     */
    public interface ActivityBaseListener {
        void reloadInterface();
    }
}
