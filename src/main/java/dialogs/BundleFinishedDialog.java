package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells that every order of the bundle has been completed.
 */
public class BundleFinishedDialog extends DialogFragmentBase {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.special_transport_bundle_finished_msg)
                .setPositiveButton(R.string.app_ok, (di, i) -> {
                    if (listener != null) {
                        listener.onBundleFinishedConfirmed();
                    }
                })
                .create();
    }

    /**
     * Hears the notices of a bundle's end: this one and BundleCanceledDialog.
     */
    public interface Listener {
        void onBundleFinishedConfirmed();

        void onBundleCanceledConfirmed();
    }
}
