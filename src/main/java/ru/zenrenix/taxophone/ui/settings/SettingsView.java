/*
 * A frame layout that adds one text view showing the settings title when it is constructed, and
 * declares no methods of its own.
 */
package ru.zenrenix.taxophone.ui.settings;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import settings.SettingsViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The settings view: the screen's title.
 */
public class SettingsView extends FrameLayout implements SettingsViewContract {

    public SettingsView(Context context) {
        super(context);
        TextView title = new TextView(context);
        title.setText(R.string.settings_title);
        addView(title);
    }
}
