/*
 * Shows a log-out confirmation and keeps the inherited isShowing flag true only while its window
 * is on screen. onCreateDialog builds the alert with Yes and the platform cancel label, then hooks
 * show, dismiss and cancel callbacks that set or clear the flag. Yes forwards to
 * Listener.onConfirm when a listener was set.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

public class LogOutConfirmDialog extends ConfirmDialog {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onConfirm();
        }

        // Cleared here too, so the flag is false even before the dismiss callback runs.
        isShowing = false;
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        // The flag is cleared before dismiss, which would clear it again through onDismissed.
        isShowing = false;

        dialogInterface.dismiss();
    }

    private void onShow(DialogInterface dialogInterface) {
        isShowing = true;
    }

    private void onDismissed(DialogInterface dialogInterface) {
        isShowing = false;
    }

    private void onCancelled(DialogInterface dialogInterface) {
        isShowing = false;
    }

    //endregion

    //region Public Methods

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.profile_log_out_msg)
                .setPositiveButton(R.string.app_yes, (dialogInterface, which) -> onPositiveClick(dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onNegativeClick(dialogInterface, which))
                .create();

        // These hooks make the flag follow the real window state, including back presses and
        // outside taps.
        dialog.setOnShowListener(dialogInterface -> onShow(dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        dialog.setOnCancelListener(dialogInterface -> onCancelled(dialogInterface));

        return dialog;
    }

    public interface Listener {
        void onConfirm();
    }
}
