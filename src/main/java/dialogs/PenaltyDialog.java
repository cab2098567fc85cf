/*
 * Asks to confirm cancelling the order, showing a title but no message. Confirm runs the action
 * set by setAction, and keep only closes the dialog. Like the other confirmation dialogs, it keeps
 * the inherited isShowing flag true from show until dismiss.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ConfirmDialog;

import ru.zenrenix.taxophone.R;

/**
 * Asks to confirm the cancellation of the order.
 */
public class PenaltyDialog extends ConfirmDialog {

    private Runnable action;

    public void setAction(Runnable action) {
        this.action = action;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.cancel_panel_title)
                .setPositiveButton(R.string.cancel_panel_confirm, (di, which) -> {
                    // With no action set, confirming closes the dialog without cancelling
                    // anything.
                    if (action != null) {
                        action.run();
                    }
                })
                .setNegativeButton(R.string.cancel_panel_keep, null)
                .create();
        dialog.setOnShowListener(di -> isShowing = true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }
}
