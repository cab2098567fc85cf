/*
 * Tells the user the balance does not cover the order, with one OK button that runs the Runnable
 * passed to setListener.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that the balance does not cover the order.
 */
public class InsufficientFundsDialog extends DialogFragmentBase {

    private Runnable listener;

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.insufficient_funds_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // The listener is optional; with none set, OK just closes the dialog.
                    if (listener != null) {
                        listener.run();
                    }
                })
                .create();
    }
}
