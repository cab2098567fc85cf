/*
 * Builds an alert with the aborted-order title, the message set beforehand and one OK button that
 * runs the confirm callback, if one was given.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that the order was cancelled, and why.
 */
public class AbortedOrderDialog extends DialogFragmentBase {

    /**
     * Both fields are set through setters before the dialog is created; as plain fields, they are
     * not restored if the system recreates the fragment.
     */
    private String message;
    private Runnable onConfirmListener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnConfirmListener(Runnable onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.order_state_aborted)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    // The callback is optional; without one, OK only closes the dialog.
                    if (onConfirmListener != null) {
                        onConfirmListener.run();
                    }
                })
                .create();
    }
}
