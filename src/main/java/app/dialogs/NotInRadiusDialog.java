/*
 * Tells the user the pickup address is outside the service area. Its single OK button reports
 * onNotInRadiusConfirmed to the listener set through setListener, and no button goes on with the
 * order.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * The pickup address lies outside the area the service works in. The button reports the confirmation.
 */
public class NotInRadiusDialog extends DialogFragmentBase {

    private NotInRadiusDialogListener listener;

    public void setListener(NotInRadiusDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws an IllegalStateException naming this class when no activity is attached, before
        // any builder is made.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_not_in_radius_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // Without a listener, OK just closes the dialog.
                    if (listener != null) {
                        listener.onNotInRadiusConfirmed();
                    }
                })
                .create();
    }

    public interface NotInRadiusDialogListener {
        void onNotInRadiusConfirmed();
    }
}
