package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import location.LocationProvider;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.OrderCheckActivity;

import services.AppServices;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends OrderCheckActivity {

    /** Gets the phone's location. */
    public interface LocationListener {
        void onLocationReceived(Location location);
    }

    private ConnectivityManager.NetworkCallback connectionCallback;

    /** Runs once before the next back press is handled by the base. */
    protected Runnable backPressAction;
    /** The screen's controls take input. */
    protected boolean controlsEnabled = true;

    /**
     * Every answer to the bonus hint comes here first; the skip and apply answers then go on with
     * the order checks.
     */
    @Override
    public void onConfirmed() {
    }

    /**
     * Makes the view the only content of the container, taking it from any earlier parent.
     */
    protected void placeView(int containerId, View view) {
        ViewGroup container = findViewById(containerId);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
    }

    /** Makes the view the only content of the container, taking it from any earlier parent. */
    protected void replaceContainerView(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
    }

    protected void clearContainer(ViewGroup container) {
        container.removeAllViews();
    }

    /**
     * Adds the view after the container's other children, taking it from any earlier parent.
     */
    protected void addChildView(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    /**
     * Reports the network's loss and return to onConnectionLost/onConnectionRestored, on the main
     * thread, until stopConnectionMonitoring.
     */
    protected void startConnectionMonitoring() {
        ConnectivityManager manager = getSystemService(ConnectivityManager.class);
        if (manager == null || connectionCallback != null) {
            return;
        }
        connectionCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> onConnectionRestored());
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> onConnectionLost());
            }
        };
        manager.registerDefaultNetworkCallback(connectionCallback);
    }

    protected void stopConnectionMonitoring() {
        ConnectivityManager manager = getSystemService(ConnectivityManager.class);
        if (manager != null && connectionCallback != null) {
            manager.unregisterNetworkCallback(connectionCallback);
        }
        connectionCallback = null;
    }

    protected void onConnectionLost() {
    }

    protected void onConnectionRestored() {
    }

    @Override
    public void onBackPressed() {
        Runnable action = backPressAction;
        backPressAction = null;
        if (action != null) {
            action.run();
        }
        super.onBackPressed();
    }

    /** The screen is in front of the user. */
    protected boolean isScreenActive() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** The keyboard pushes the screen up rather than covering it. */
    protected void prepareWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** The user leaves the app. */
    public void onExit() {
        finishAffinity();
    }

    protected void showWarningMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void showOfflineMessage() {
        Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    /** The app's services learn whether the network is up. */
    protected void refreshNetworkState() {
        AppServices.getInstance().setOnline(isNetworkAvailable());
    }

    /** Tells the user when the screen opens without a network. */
    protected void showNetworkState() {
        if (!isNetworkAvailable()) {
            showOfflineMessage();
        }
    }

    /**
     * The phone's last known location (kept by the app when the phone gives none) goes to the listener; with
     * remember it becomes the app's last location.
     */
    protected void requestCurrentLocation(LocationListener listener, boolean remember) {
        Location location = null;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            location = manager != null ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            location = LocationProvider.getInstance().getLastLocation();
        } else if (remember) {
            LocationProvider.getInstance().setLocation(location);
        }
        if (location != null) {
            listener.onLocationReceived(location);
        }
    }
}
