/*
 * Shows a row of order buttons whose set depends on a private Mode and a cancelable flag, and
 * forwards each tap to OrderControlListener. The show methods and setRestoreControls set both and
 * call refreshState; updateControls only moves SEARCH to ASSIGNED once the current order from
 * AppPreferences has a crew, and updateState also clears cancelable for a locked order.
 * refreshState rereads the current order on each call to pick the call button's text. Every tap
 * handler checks the listener for null, so taps before setListener or after release do nothing.
 */
package ru.zenrenix.taxophone.view.view.select_crew;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import crew.Crew;

import orders.CurrentOrder;

import phone.PhoneDialer;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;

/**
 * The bar of order actions under the order sheet: cancel, find a crew sooner, call the driver (or share the
 * order), open the chat (with the count of unread messages), and close a finished order.
 */
public class OrderControlView extends FrameLayout {

    /** Runs once an order action succeeded. */
    public interface OrderControlAction {
        void run();
    }

    /** Gets the error of an order action. */
    public interface OrderControlErrorCallback {
        void onError(Throwable error);
    }

    /** What the bar asks of its screen. */
    public interface OrderControlListener {
        void onOrderControlAction(OrderControlAction action, OrderControlErrorCallback errorCallback);

        void onOrderSubmitRequested();

        void subscribeToOrderAction(OrderControlAction action, OrderControlErrorCallback errorCallback);

        void shareOrderInfo();

        void updateMapOverlayState();

        void handleAccelerationResult();

        void loadActiveOrder();

        void onCrewRecheckRequested();

        void onAcceleration(double penalty);

        void refreshLayoutSizes();
    }

    private enum Mode {
        SEARCH,
        ASSIGNED,
        MOVING,
        COMPLETED,
        ABORTED
    }

    public final View topDivider;
    private final Button cancelButton;
    private final Button accelerateButton;
    private final Button callButton;
    private final Button chatButton;
    private final Button finishButton;
    private final TextView msgCount;
    private OrderControlListener listener;
    /**
     * Starts in SEARCH with cancel allowed; the constructor's refreshState applies this before any
     * show call.
     */
    private Mode mode = Mode.SEARCH;
    private boolean cancelable = true;

    public OrderControlView(Context context) {
        super(context);
        inflate(context, R.layout.view_order_control, this);
        topDivider = findViewById(R.id.order_control_divider);
        cancelButton = findViewById(R.id.order_control_cancel);
        accelerateButton = findViewById(R.id.order_control_accelerate);
        callButton = findViewById(R.id.order_control_call);
        chatButton = findViewById(R.id.order_control_chat);
        finishButton = findViewById(R.id.order_control_finish);
        msgCount = findViewById(R.id.order_control_msg_count);
        cancelButton.setOnClickListener(v -> {
            CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
            if (listener != null) {
                // The cancel tap hands the listener the order's penalty, or 0 when there is no
                // order.
                listener.onAcceleration(order != null ? order.getPenalty() : 0);
            }
        });
        accelerateButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.handleAccelerationResult();
            }
        });
        callButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.shareOrderInfo();
            }
        });
        chatButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.refreshLayoutSizes();
            }
        });
        finishButton.setOnClickListener(v -> {
            if (listener != null) {
                // Disabled before the request goes out; stopAction or resetControls enable it
                // again.
                finishButton.setEnabled(false);
                listener.onOrderSubmitRequested();
            }
        });
        refreshState();
    }

    public void setListener(OrderControlListener listener) {
        this.listener = listener;
    }

    public TextView getMsgCount() {
        return msgCount;
    }

    private Crew crew() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        return order != null ? order.getCrew() : null;
    }

    /**
     * The three modes split on the crew, rereading the order on each check: a crew with a phone
     * means calling, a crew without one means sharing the order, and no crew is the group case.
     */
    public boolean isCallButtonMode() {
        return crew() != null && !TextUtils.isEmpty(crew().getPhone());
    }

    public boolean isShareOrderMode() {
        return crew() != null && TextUtils.isEmpty(crew().getPhone());
    }

    public boolean isShareGroupMode() {
        return crew() == null;
    }

    /** The driver is being called: the button waits until pressControlButton. */
    public void onCallButtonUsed() {
        callButton.setEnabled(false);
        PhoneDialer.call(getContext(), crew().getPhone());
    }

    public void pressControlButton() {
        callButton.setEnabled(true);
    }

    public void showSearchControls(boolean cancelable) {
        show(Mode.SEARCH, cancelable);
    }

    public void showAssignedControls(boolean cancelable) {
        show(Mode.ASSIGNED, cancelable);
    }

    public void showMovingControls() {
        show(Mode.MOVING, false);
    }

    public void showCompletedControls() {
        show(Mode.COMPLETED, false);
    }

    public void showAbortedControls() {
        show(Mode.ABORTED, false);
    }

    /** A restored order gets the controls of the state it is in. */
    public void setRestoreControls() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // With no order or no crew it returns to SEARCH, otherwise ASSIGNED; the cancelable flag
        // already held is kept.
        show(order == null || order.getCrew() == null ? Mode.SEARCH : Mode.ASSIGNED, cancelable);
    }

    private void show(Mode mode, boolean cancelable) {
        this.mode = mode;
        this.cancelable = cancelable;
        refreshState();
    }

    /** Shows the buttons of the mode. */
    public void refreshState() {
        // Cancel needs SEARCH or ASSIGNED plus the flag; ABORTED hides every button.
        setVisibility(cancelButton, (mode == Mode.SEARCH || mode == Mode.ASSIGNED) && cancelable);
        setVisibility(accelerateButton, mode == Mode.SEARCH);
        setVisibility(callButton, mode == Mode.ASSIGNED || mode == Mode.MOVING);
        setVisibility(chatButton, mode == Mode.ASSIGNED || mode == Mode.MOVING);
        setVisibility(finishButton, mode == Mode.COMPLETED);
        // A crew phone gives the call text; anything else, including no order, gives the share
        // text.
        callButton.setText(isCallButtonMode() ? R.string.order_control_call : R.string.order_control_share);
    }

    private static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The order's state moved on: the controls follow it. */
    public void updateControls(boolean statusChanged) {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // Only SEARCH moves, and only to ASSIGNED; every other change of mode goes through the
        // show methods.
        if (order != null && order.getCrew() != null && mode == Mode.SEARCH) {
            mode = Mode.ASSIGNED;
        }
        refreshState();
    }

    /** A locked order can no longer be cancelled. */
    public void updateState(boolean statusChanged, boolean orderLocked) {
        // The flag is overwritten either way, so an unlocked order gets cancel back.
        cancelable = !orderLocked;
        updateControls(statusChanged);
    }

    /** While no crew is free, finding one sooner is offered. */
    public void updateAvailability(boolean statusChanged, boolean available) {
        // Only this button changes and refreshState is not called, so the next refreshState shows
        // it again in SEARCH whatever the availability.
        setVisibility(accelerateButton, !available && mode == Mode.SEARCH);
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    public void showCancelProgress() {
        cancelButton.setEnabled(false);
        // stopProgress restores the text and the enabled state.
        cancelButton.setText(R.string.order_control_cancelling);
    }

    public void stopProgress() {
        cancelButton.setEnabled(true);
        cancelButton.setText(R.string.order_control_cancel);
    }

    public void stopAction() {
        stopProgress();
        finishButton.setEnabled(true);
    }

    public void setInteractive(boolean interactive) {
        // Enables or disables all five buttons at once; hidden buttons keep their visibility.
        cancelButton.setEnabled(interactive);
        accelerateButton.setEnabled(interactive);
        callButton.setEnabled(interactive);
        chatButton.setEnabled(interactive);
        finishButton.setEnabled(interactive);
    }

    public void setChatIcon(Drawable icon) {
        chatButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void hideControls() {
        // Hides every button without changing the mode, so the next refreshState brings back the
        // mode's buttons.
        setVisibility(cancelButton, false);
        setVisibility(accelerateButton, false);
        setVisibility(callButton, false);
        setVisibility(chatButton, false);
        setVisibility(finishButton, false);
    }

    public void resetControls() {
        // Re-enables cancel and finish, then every button, then reapplies visibility for the mode
        // held.
        stopAction();
        setInteractive(true);
        refreshState();
    }

    public void showElevation() {
        setElevation(getResources().getDimension(R.dimen.order_control_elevation));
    }

    public void hideElevation() {
        setElevation(0);
    }

    public void release() {
        // With the listener gone, later taps do nothing.
        listener = null;
    }
}
