package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import qk.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Single-button error shown when the client is not registered.
 */
public class ClientNotRegisteredDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onOkClick(DialogInterface dialog, int which) {
        // Does nothing when listener is null.
        if (listener != null) {
            listener.onClose();
        }
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws instead of returning null, because the builder needs the activity as its context.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .q(R.string.dialog_alert_title)
                .g(R.string.activity_start_client_not_registered_error)
                .n(R.string.app_error_dialog_btn, (dialog, which) -> onOkClick(dialog, which))
                .a();
    }

    public interface Listener {
        void onClose();
    }
}
