/*
 * Warns that the phone's time zone differs from the order's and passes the user's answer to the
 * listener. The "go on" button calls onTimezoneWarningSkipped and the "change time" button calls
 * onTimezoneWarningConfirmed. Confirming the warning therefore means going back to edit the time.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * The phone's time zone differs from the order's. Going on keeps the time; the other answer goes back to change it.
 */
public class TimezoneWarningDialog extends DialogFragmentBase {

    private TimezoneWarningDialogListener listener;

    public void setListener(TimezoneWarningDialogListener listener) {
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
                .setMessage(R.string.order_check_timezone_msg)
                .setPositiveButton(R.string.order_check_go_on_btn, (dialog, which) -> {
                    // Each button checks the listener on its own. With none set, either button
                    // just closes the dialog.
                    if (listener != null) {
                        listener.onTimezoneWarningSkipped();
                    }
                })
                .setNegativeButton(R.string.order_check_change_time_btn, (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimezoneWarningConfirmed();
                    }
                })
                .create();
    }

    public interface TimezoneWarningDialogListener {
        void onTimezoneWarningSkipped();
        void onTimezoneWarningConfirmed();
    }
}
