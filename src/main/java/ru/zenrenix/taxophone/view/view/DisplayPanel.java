package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import orders.OrderWorkCopy;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;

/**
 * A panel that slides over the order sheet, shown or hidden. As itself it is the acceleration panel: the user
 * adds to the price of a waiting order so that a crew takes it sooner. The chat, cancel and map panels build
 * on it with their own content.
 */
public class DisplayPanel extends FrameLayout {

    /** Whether the panel is up. */
    public enum DisplayState {
        VISIBLE,
        HIDDEN
    }

    /** What the acceleration panel asks of its screen. */
    public interface DisplayPanelListener {
        void navigateBack();

        void setOrderProcessing(boolean enabled);

        void resetPanels();

        void submitOrderUpdate();
    }

    /** The cancellation the cancel panel stands for. */
    public interface PanelCancelAction {
        void run();
    }

    private DisplayState displayState = DisplayState.HIDDEN;
    private DisplayPanelListener listener;
    private TextView valueView;
    private TextView errorView;
    private Button accelerateButton;
    private double acceleration;
    private double lastAccelerationValue;
    private boolean listeningOrderState;

    public DisplayPanel(Context context) {
        this(context, R.layout.view_acceleration_panel);
        valueView = findViewById(R.id.acceleration_value);
        errorView = findViewById(R.id.acceleration_error);
        accelerateButton = findViewById(R.id.acceleration_apply);
        findViewById(R.id.acceleration_add).setOnClickListener(v -> {
            acceleration += getResources().getInteger(R.integer.acceleration_step);
            showValue();
        });
        accelerateButton.setOnClickListener(v -> accelerate());
        findViewById(R.id.acceleration_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.navigateBack();
            }
        });
        showValue();
    }

    protected DisplayPanel(Context context, int layout) {
        super(context);
        inflate(context, layout, this);
        setVisibility(View.GONE);
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    public void setDisplayState(DisplayState displayState) {
        this.displayState = displayState;
    }

    public boolean isOpen() {
        return displayState == DisplayState.VISIBLE;
    }

    public void hidePanel() {
        displayState = DisplayState.HIDDEN;
        setVisibility(View.GONE);
    }

    public void setAccelerationCompletedListener(DisplayPanelListener listener) {
        this.listener = listener;
    }

    /** Puts the added amount on the order's work copy and has the screen save it. */
    private void accelerate() {
        OrderWorkCopy workCopy = AppPreferences.getInstance().getWorkCopy();
        if (acceleration <= 0 || workCopy == null || listener == null) {
            return;
        }
        errorView.setVisibility(View.GONE);
        workCopy.setAcceleration(workCopy.getAcceleration() + acceleration);
        lastAccelerationValue = acceleration;
        setCanAccelerate(false);
        listener.submitOrderUpdate();
    }

    private void showValue() {
        valueView.setText(getContext().getString(R.string.acceleration_value, String.valueOf((int) acceleration)));
    }

    public double getLastAccelerationValue() {
        return lastAccelerationValue;
    }

    public void setCanAccelerate(boolean canAccelerate) {
        accelerateButton.setEnabled(canAccelerate);
    }

    public void resetAcceleration() {
        acceleration = 0;
        showValue();
    }

    public void resetPanel() {
        resetAcceleration();
        errorView.setVisibility(View.GONE);
    }

    public void stopAcceleration() {
        acceleration = 0;
        showValue();
    }

    public void showError(Throwable error) {
        errorView.setText(R.string.acceleration_error);
        errorView.setVisibility(View.VISIBLE);
        setCanAccelerate(true);
    }

    public boolean isListeningOrderState() {
        return listeningOrderState;
    }

    public void setListenOrderStateUpdate(boolean listen) {
        this.listeningOrderState = listen;
    }
}
