/*
 * Warns that no crews were found and lets the user order anyway; only that positive choice reaches
 * the listener, while cancel or dismissal just closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * No car was found near the pickup address. The user may order anyway or go back.
 */
public class CrewsNotFoundDialog extends DialogFragmentBase {

    /**
     * Stays null until setListener; the button handler checks it, so the dialog works without one.
     */
    private CrewsNotFoundDialogListener listener;

    public void setListener(CrewsNotFoundDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder needs an activity context, so a detached fragment throws
        // IllegalStateException naming the class.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_crews_not_found_msg)
                .setPositiveButton(R.string.order_check_order_anyway_btn, (dialog, which) -> {
                    // The positive button means ordering anyway, so the listener hears only that
                    // the warning was skipped.
                    if (listener != null) {
                        listener.onCrewsNotFoundSkipped();
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }

    /**
     * A single callback: the negative button has no handler, so cancelling reports nothing.
     */
    public interface CrewsNotFoundDialogListener {
        void onCrewsNotFoundSkipped();
    }
}
