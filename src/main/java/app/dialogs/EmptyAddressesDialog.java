/*
 * Builds an alert saying the order has no address yet. The OK button has a null listener, so
 * pressing it only closes the dialog and no caller is told.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * The order has no address yet. The button only closes the dialog.
 */
public class EmptyAddressesDialog extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fails at once, naming this class, when no activity is attached, because the builder
        // needs one.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_empty_addresses_msg)
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }
}
