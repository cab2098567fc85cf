/*
 * Tells the user the order cannot be cancelled, using one button whose label comes from the
 * error_dialog_service_temporarily_unavailable_msg resource. Tapping it sends onConfirm to the
 * listener when one was set with setListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

public class UnableToCancelOrderDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onConfirmClick(DialogInterface dialogInterface, int i) {
        // With no listener set the button only closes the dialog.
        if (listener != null) {
            listener.onConfirm();
        }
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

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_about_unable_to_cancel_order_title)
                .setMessage(R.string.select_crew_activity_launch_type_error_dialog_msg)
                .setPositiveButton(R.string.error_dialog_service_temporarily_unavailable_msg, (dialog, which) -> onConfirmClick(dialog, which))
                .create();
    }

    public interface Listener {
        void onConfirm();
    }
}
