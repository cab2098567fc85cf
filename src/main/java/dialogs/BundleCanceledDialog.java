/*
 * Shows the bundle-canceled message with one OK button that reports through
 * onBundleCanceledConfirmed. It uses BundleFinishedDialog.Listener, the same listener type as the
 * finished notice.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells that the bundle's orders have been canceled.
 */
public class BundleCanceledDialog extends DialogFragmentBase {

    private BundleFinishedDialog.Listener listener;

    public void setListener(BundleFinishedDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.special_transport_bundle_canceled_msg)
                .setPositiveButton(R.string.app_ok, (di, i) -> {
                    // Without a listener, OK only closes the dialog.
                    if (listener != null) {
                        listener.onBundleCanceledConfirmed();
                    }
                })
                .create();
    }
}
