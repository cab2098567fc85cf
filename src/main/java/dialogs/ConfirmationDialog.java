/*
 * Builds a Yes/No confirmation for a message set beforehand: No calls onCancel, Yes calls
 * onConfirm. The Yes button is added only while confirmEnabled is true, which is the default, so
 * turning it off leaves No as the only answer.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * A message about the order with two answers: go on with it, or drop it.
 */
public class ConfirmationDialog extends DialogFragmentBase {

    /** The user's answer. */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private String message;
    /**
     * True by default, so the usual dialog offers both answers.
     */
    private boolean confirmEnabled = true;
    private Listener listener;

    public void setMessage(String message) {
        this.message = message;
    }

    /** Without it only dropping the order is offered. */
    public void setConfirmEnabled(boolean confirmEnabled) {
        this.confirmEnabled = confirmEnabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_confirmation_title)
                .setMessage(message)
                .setNegativeButton(R.string.app_no, (dialog, which) -> {
                    // Only the No button reaches onCancel; closing the dialog with Back or a tap
                    // outside calls nothing.
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        // Read when the dialog is created, so setConfirmEnabled must be called before it is shown.
        if (confirmEnabled) {
            builder.setPositiveButton(R.string.app_yes, (dialog, which) -> {
                if (listener != null) {
                    listener.onConfirm();
                }
            });
        }
        return builder.create();
    }
}
