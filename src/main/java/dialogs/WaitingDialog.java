/*
 * Shows a wait message with no title and no buttons, so only a dismiss call, or back while
 * cancelable, closes it. isShowing tracks whether its window is up.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ConfirmDialog;

import ru.zenrenix.taxophone.R;

/**
 * Asks the user to wait while the order is sent.
 */
public class WaitingDialog extends ConfirmDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.waiting_dialog_msg)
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
