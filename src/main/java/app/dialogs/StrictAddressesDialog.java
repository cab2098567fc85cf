/*
 * Tells the user that an order address could not be found on the map. Its one OK button calls
 * onStrictAddressesConfirmed on the listener, and unlike the non-strict warning there is no button
 * to order anyway.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * An address of the order was not found on the map; the order cannot go until it is corrected. The button reports the confirmation.
 */
public class StrictAddressesDialog extends DialogFragmentBase {

    private StrictAddressesDialogListener listener;

    public void setListener(StrictAddressesDialogListener listener) {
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
                .setMessage(R.string.order_check_strict_addresses_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // With no listener, OK only closes the dialog.
                    if (listener != null) {
                        listener.onStrictAddressesConfirmed();
                    }
                })
                .create();
    }

    public interface StrictAddressesDialogListener {
        void onStrictAddressesConfirmed();
    }
}
