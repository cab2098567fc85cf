/*
 * Shows an alert that the order has no way to be paid for, with one OK button that calls
 * onNoPaymentsConfirmed on the listener set through setListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * There is no way to pay for the order. The button reports the confirmation.
 */
public class NoPaymentsDialog extends DialogFragmentBase {

    private NoPaymentsDialogListener listener;

    public void setListener(NoPaymentsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws an IllegalStateException naming this class when there is no activity to build the
        // dialog in.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_no_payments_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // A missing listener is skipped, so OK then only closes the dialog.
                    if (listener != null) {
                        listener.onNoPaymentsConfirmed();
                    }
                })
                .create();
    }

    public interface NoPaymentsDialogListener {
        void onNoPaymentsConfirmed();
    }
}
