/*
 * Shows a coordinate pair over the map and, in CHAT mode, lets the user send the held location to
 * the current order's chat. A location comes in through setLocation or updateLocation, and each
 * setter that changes what is shown (the location or the driver-location flag) calls refresh,
 * which rereads the current order from AppPreferences every time. setWorkMode does not call
 * refresh, so a caller that changes the mode must call refresh itself for the text and the send
 * button to follow. The back and my-location buttons only forward to the listener, so before
 * setListener those taps do nothing.
 */
package ru.zenrenix.taxophone.view.view.select_crew;

import android.content.Context;
import android.location.Location;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import orders.CurrentOrder;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.DisplayPanel;

/**
 * The panel over the map opened from the chat: in CHAT mode it sends the driver the point picked on the map (or
 * the phone's location); in DRIVER_LOCATION mode it shows where the driver is.
 */
public class FinishPanel extends DisplayPanel {

    /** What the map is opened for. */
    public enum WorkMode {
        CHAT,
        DRIVER_LOCATION
    }

    /** What the panel asks of its screen. */
    public interface FinishPanelListener {
        void restoreMapState();

        void onTabReset();

        void onCurrentLocationRequested();
    }

    private final TextView titleView;
    private final TextView locationView;
    private final Button finishButton;
    private FinishPanelListener listener;
    /**
     * Starts in CHAT, so until setWorkMode is called refresh shows the held location and may show
     * the send button.
     */
    private WorkMode workMode = WorkMode.CHAT;
    private Location location;
    /**
     * When true, refresh hides the send button even in CHAT mode.
     */
    private boolean driverLocationShown;

    public FinishPanel(Context context) {
        super(context, R.layout.view_finish_panel);
        titleView = findViewById(R.id.finish_panel_title);
        locationView = findViewById(R.id.finish_panel_location);
        finishButton = findViewById(R.id.finish_panel_send);
        // A send needs both a held location and a current order; if either is missing the press
        // does nothing.
        finishButton.setOnClickListener(v -> sendLocation());
        findViewById(R.id.finish_panel_my_location).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurrentLocationRequested();
            }
        });
        findViewById(R.id.finish_panel_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.restoreMapState();
            }
        });
    }

    /** Sends the picked point to the driver's chat, then goes back to the chat. */
    private void sendLocation() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // Returns without disabling the button, so the user can press again once a location or an
        // order is present.
        if (location == null || order == null) {
            return;
        }
        // Disabled while the message is in flight so repeated taps can't send it twice; an error
        // enables it again, while success leaves it disabled and hands over to the listener.
        finishButton.setEnabled(false);
        // Locale.US keeps the decimal point a dot on any device language; five decimals, e.g.
        // 55.7558321 and 37.6173 become "55.75583, 37.61730".
        String text = String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
        // The send runs on the io scheduler and its result is handled on the main thread, where
        // views may be touched.
        AppPreferences.getInstance().sendChatMessage(order.getId(), text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (listener != null) {
                        listener.onTabReset();
                    }
                }, error -> finishButton.setEnabled(true));
    }

    public void setListener(FinishPanelListener listener) {
        this.listener = listener;
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    public void setTopBarTitle(int title) {
        titleView.setText(title);
    }

    public void setFinishButtonEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
    }

    public void setDriverLocationShown(boolean shown) {
        this.driverLocationShown = shown;
        refresh();
    }

    public void setLocation(Location location) {
        this.location = location;
        refresh();
    }

    /** The phone's own location came: it is the point sent in CHAT mode. */
    public void updateLocation(Location location) {
        setLocation(location);
        // A null location, such as no fix yet, leaves the send button disabled.
        setFinishButtonEnabled(location != null);
    }

    public void refresh() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // In DRIVER_LOCATION mode the crew's coordinates win over the held location; with no order
        // or no crew it falls back to the held location, then to empty text.
        if (workMode == WorkMode.DRIVER_LOCATION && order != null && order.getCrew() != null) {
            locationView.setText(String.format(Locale.US, "%.5f, %.5f", order.getCrew().getLat(), order.getCrew().getLon()));
        } else if (location != null) {
            locationView.setText(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        } else {
            locationView.setText(null);
        }
        // Visibility is recomputed on every refresh, so setFinishButtonEnabled controls only
        // whether the button is enabled, never whether it shows.
        finishButton.setVisibility(workMode == WorkMode.CHAT && !driverLocationShown ? VISIBLE : GONE);
    }
}
