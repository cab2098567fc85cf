/*
 * Tells the user special transport is not available, and finishes the hosting activity when the
 * user acknowledges.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells that special transport is not available; closing it closes the screen that needed it.
 */
public class TransportNotAvailableDialog extends DialogFragmentBase {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close it, so OK is the only way out, and OK
        // always ends the screen.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.special_transport_not_available_msg)
                .setPositiveButton(R.string.app_ok, (di, i) -> {
                    if (listener != null) {
                        listener.onDialogClosed();
                    }
                    // Runs after the listener, so the listener still sees a live activity before
                    // it finishes.
                    requireActivity().finish();
                })
                .create();
    }

    public interface Listener {
        void onDialogClosed();
    }
}
