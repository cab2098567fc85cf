/*
 * Shows which of a list of orders is selected, as a position out of a count, with previous and
 * next arrows that move the selection and report the new order's id to a listener. The selection
 * is an index into this view's own list. When the list is replaced, setOrders keeps the selection
 * on the same order id, and refresh redraws the arrows and position from the index and the list
 * size. Only select, reached by the arrows and by selectOrder, notifies the listener; setOrders
 * and resetSelection change the index silently.
 */
package statusviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;

/**
 * The top of the bundle's sheet: the status of the selected order, and arrows that switch between
 * the bundle's orders.
 */
public class StateView extends FrameLayout {

    public interface Listener {
        void onOrderSelected(long orderId);
    }

    private final TextView statusView;
    private final TextView positionView;
    private final View previousButton;
    private final View nextButton;
    /**
     * This view's own list is filled by addAll, so adding to or removing from the caller's list
     * does not change what is shown.
     */
    private final List<SpecialTransportOrder> orders = new ArrayList<>();
    private Listener listener;
    private int selected;
    private boolean arrowsVisible;

    public StateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bundle_state, this, true);
        statusView = findViewById(R.id.bundle_state_status);
        positionView = findViewById(R.id.bundle_state_position);
        previousButton = findViewById(R.id.bundle_state_previous);
        nextButton = findViewById(R.id.bundle_state_next);
        previousButton.setOnClickListener(v -> select(selected - 1));
        nextButton.setOnClickListener(v -> select(selected + 1));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrders(List<SpecialTransportOrder> orders) {
        // The selected order's id is read before the list is cleared. -1 is used when the index is
        // past the end, as with an empty list.
        final long selectedId = selected < this.orders.size() ? this.orders.get(selected).getId() : -1;
        this.orders.clear();
        if (orders != null) {
            this.orders.addAll(orders);
        }
        // Falls back to the first order when the old id is gone; if an id appears twice, the later
        // index wins. Example: ids 5, 7, 9 with 7 selected, then a new list 9, 7, selects index 1.
        selected = 0;
        for (int i = 0; i < this.orders.size(); i++) {
            if (this.orders.get(i).getId() == selectedId) {
                selected = i;
            }
        }
        refresh();
    }

    /**
     * Whether the orders differ from the ones shown, by their ids in order.
     */
    public boolean hasOrdersChanged(List<SpecialTransportOrder> orders) {
        if (orders.size() != this.orders.size()) {
            return true;
        }
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() != this.orders.get(i).getId()) {
                return true;
            }
        }
        return false;
    }

    public void resetSelection() {
        selected = 0;
        refresh();
    }

    /**
     * Selects the order with the id, as the arrows do.
     */
    public void selectOrder(long orderId) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() == orderId) {
                select(i);
            }
        }
    }

    public void setSingleLine(boolean singleLine) {
        statusView.setSingleLine(singleLine);
    }

    public void setArrowsVisible(boolean arrowsVisible) {
        this.arrowsVisible = arrowsVisible;
        refresh();
    }

    public void setStatusText(String statusText) {
        statusView.setText(statusText);
    }

    public void refresh() {
        final int visibility = arrowsVisible ? VISIBLE : INVISIBLE;
        previousButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        previousButton.setEnabled(selected > 0);
        // With no orders both arrows are disabled, since the size minus one is -1.
        nextButton.setEnabled(selected < orders.size() - 1);
        positionView.setText(orders.isEmpty() ? null
                : getContext().getString(R.string.special_transport_order_position, selected + 1, orders.size()));
    }

    private void select(int index) {
        // An out-of-range index, such as previous at the first order, does nothing and notifies no
        // one.
        if (index < 0 || index >= orders.size()) {
            return;
        }
        selected = index;
        refresh();
        if (listener != null) {
            listener.onOrderSelected(orders.get(index).getId());
        }
    }
}
