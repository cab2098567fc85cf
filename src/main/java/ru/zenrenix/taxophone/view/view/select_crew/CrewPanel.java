package ru.zenrenix.taxophone.view.view.select_crew;

import android.content.Context;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.view.DisplayPanel;

import states.CrewAvailability;

/**
 * The panel that asks whether to cancel the order. It holds the cancellation it stands for; keeping the order
 * drops it, and either answer closes the panel.
 */
public class CrewPanel extends DisplayPanel {

    /** What the cancel panel reports to its screen. */
    public interface CrewPanelListener {
        void showAbortedOrderDialog();

        void finishOrderFlow();

        void handleOrderAction();
    }

    /** Told when the panel is closed. */
    public interface CrewPanelCallback {
        void onCancelPanelClosed();
    }

    private CrewAvailability cancelState;
    private CrewPanelListener listener;
    private CrewPanelCallback viewCloseListener;

    public CrewPanel(Context context) {
        super(context, R.layout.view_cancel_panel);
        findViewById(R.id.cancel_panel_confirm).setOnClickListener(v -> close());
        findViewById(R.id.cancel_panel_keep).setOnClickListener(v -> {
            cancelState = null;
            close();
        });
    }

    private void close() {
        if (viewCloseListener != null) {
            viewCloseListener.onCancelPanelClosed();
        }
    }

    public CrewAvailability getCancelState() {
        return cancelState;
    }

    public void setCancelState(CrewAvailability cancelState) {
        this.cancelState = cancelState;
    }

    public void setListener(CrewPanelListener listener) {
        this.listener = listener;
    }

    public void setViewCloseListener(CrewPanelCallback viewCloseListener) {
        this.viewCloseListener = viewCloseListener;
    }
}
