/*
 * Asks the user to confirm cancelling the bundle's orders. Yes calls the listener's
 * onCancelBundleConfirmed; No has a null handler, so it only closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Asks whether to cancel the bundle's orders.
 */
public class CancelBundleConfirmationDialog extends DialogFragmentBase {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_confirmation_title)
                .setMessage(R.string.special_transport_cancel_bundle_msg)
                .setPositiveButton(R.string.app_yes, (di, i) -> {
                    // The cancellation itself is left to the listener; the dialog only reports the
                    // answer.
                    if (listener != null) {
                        listener.onCancelBundleConfirmed();
                    }
                })
                .setNegativeButton(R.string.app_no, null)
                .create();
    }

    public interface Listener {
        void onCancelBundleConfirmed();
    }
}
