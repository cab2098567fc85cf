/*
 * Shows a yes/no alert with the add-driver-to-blacklist message and keeps the inherited isShowing
 * flag in step with it. onCreateDialog builds the alert and hooks show, dismiss and cancel
 * callbacks, so the flag turns true when the window appears and false on every way it can close.
 * Yes forwards to Listener.onConfirm when a listener was set with setListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

public class AddToBlacklistDialog extends ConfirmDialog {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onPositiveClick(DialogInterface di, int i) {
        // With no listener set, Yes does nothing beyond clearing the flag.
        if (listener != null) {
            listener.onConfirm();
        }

        isShowing = false;
    }

    private void onNegativeClick(DialogInterface di, int i) {
        // The dismiss here ends in onDismissed as well, so the flag is cleared twice; either clear
        // alone is enough.
        di.dismiss();

        isShowing = false;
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
        // Builder needs a live activity context, so creation fails fast when detached.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.add_driver_to_black_dialog_message)
                .setPositiveButton(R.string.app_yes, (di, i) -> onPositiveClick(di, i))
                .setNegativeButton(R.string.app_no, (di, i) -> onNegativeClick(di, i))
                .create();

        // These three hooks are what keep isShowing true only while the window is actually on
        // screen.
        dialog.setOnShowListener(dialogInterface -> onShow(dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        dialog.setOnCancelListener(dialogInterface -> onCancelled(dialogInterface));

        return dialog;
    }

    public interface Listener {
        void onConfirm();
    }
}
