package ru.zenrenix.taxophone.view.view.special_transport_state;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.ui.bundles_history.views.SpecialTransportBottomView.DisplayType;

/**
 * The bottom of the bundle's sheet while the bundle's orders are not shown: what the sheet waits
 * for.
 */
public class SpecialTransportStateView extends FrameLayout {

    private final TextView textView;

    public SpecialTransportStateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bundle_waiting, this, true);
        textView = findViewById(R.id.bundle_waiting_text);
    }

    public void setDisplayType(DisplayType displayType) {
        textView.setText(displayType == DisplayType.ORDER ? R.string.special_transport_loading_orders : R.string.special_transport_loading);
    }
}
