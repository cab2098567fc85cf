package ru.zenrenix.taxophone.view.activities;

import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.view.activities.base.OrderCheckActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends OrderCheckActivity {

    private ConnectivityManager.NetworkCallback connectionCallback;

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
}
