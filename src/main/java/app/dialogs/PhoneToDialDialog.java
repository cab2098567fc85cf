/*
 * Tells the user that the number to call is not a valid phone number. Its single OK button calls
 * onPhoneToDialConfirmed on the listener set through setListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * The phone number the driver should call is not a valid number. The button reports the confirmation.
 */
public class PhoneToDialDialog extends DialogFragmentBase {

    private PhoneToDialDialogListener listener;

    public void setListener(PhoneToDialDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws an IllegalStateException naming this class when no activity is attached, since
        // the builder needs one.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_phone_to_dial_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // Skipped when no listener is set, so OK then only closes the dialog.
                    if (listener != null) {
                        listener.onPhoneToDialConfirmed();
                    }
                })
                .create();
    }

    public interface PhoneToDialDialogListener {
        void onPhoneToDialConfirmed();
    }
}
