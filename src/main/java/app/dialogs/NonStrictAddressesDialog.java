/*
 * Warns that an order address lacks a house number and offers two buttons. "Order anyway" calls
 * onNonStrictAddressesSkipped on the listener. Cancel has no listener, so it only closes the
 * dialog and leaves the address for the user to correct.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * An address of the order has no house number. The user may order anyway or go back and correct it.
 */
public class NonStrictAddressesDialog extends DialogFragmentBase {

    private NonStrictAddressesDialogListener listener;

    public void setListener(NonStrictAddressesDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws an IllegalStateException naming this class when no activity is attached.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_non_strict_addresses_msg)
                .setPositiveButton(R.string.order_check_order_anyway_btn, (dialog, which) -> {
                    // Skipped when no listener is set, so the choice to order anyway then reaches
                    // no one.
                    if (listener != null) {
                        listener.onNonStrictAddressesSkipped();
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }

    public interface NonStrictAddressesDialogListener {
        void onNonStrictAddressesSkipped();
    }
}
