package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * The price of the order could not be counted, so it cannot be made; closing it leaves the order.
 */
public class OrderCostFailDialog extends DialogFragmentBase {

    /** Told when the user leaves the order. */
    public interface OrderCostFailListener {
        void onReject();
    }

    private OrderCostFailListener listener;

    public void setListener(OrderCostFailListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_cost_fail_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onReject();
                    }
                })
                .create();
    }
}
