/*
 * Shows a one-button alert about the client not being registered and tells the host when OK is
 * tapped. The listener comes from the host context in onAttach; if the host does not implement
 * Listener, OK only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

public class ClientNotRegisteredDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onOkClick(DialogInterface dialog, int which) {
        // Only notifies; the alert button closes the dialog by itself.
        if (listener != null) {
            listener.onClose();
        }
    }

    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen that shows this dialog hears its close.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A live activity is needed as the builder context.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.activity_start_client_not_registered_error)
                .setPositiveButton(R.string.app_error_dialog_btn, (dialog, which) -> onOkClick(dialog, which))
                .create();
    }

    public interface Listener {
        void onClose();
    }
}
