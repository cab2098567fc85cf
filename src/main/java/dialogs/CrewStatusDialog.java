/*
 * Asks the user to confirm cancelling an order a crew already holds, and reports the answer to the
 * listener. The message depends on the available flag, which onCreateDialog reads once, so
 * setAvailable must be called before the dialog is created. Either button also closes the dialog,
 * whether or not a listener is set.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ConfirmDialog;

import ru.zenrenix.taxophone.R;

/**
 * Asks to confirm the cancellation of an order that a crew already has, which costs a fee. While the service
 * can be called, the user is reminded of it.
 */
public class CrewStatusDialog extends ConfirmDialog {

    /** The user's answer. */
    public interface Listener {
        void onConfirm();

        void onClose();
    }

    private Listener listener;
    /**
     * True picks the message text that reminds the user to call; false, the default, picks the
     * plain one.
     */
    private boolean available;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.cancel_panel_title)
                .setMessage(available ? R.string.crew_status_dialog_msg_call : R.string.crew_status_dialog_msg)
                .setPositiveButton(R.string.cancel_panel_confirm, (di, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.cancel_panel_keep, (di, which) -> {
                    if (listener != null) {
                        listener.onClose();
                    }
                })
                .create();
        // isShowing turns true only when the window is actually on screen, not when the dialog is
        // merely built.
        dialog.setOnShowListener(di -> isShowing = true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the framework's own dismiss handling, so isShowing is already false when
        // that runs.
        isShowing = false;
        super.onDismiss(dialog);
    }
}
