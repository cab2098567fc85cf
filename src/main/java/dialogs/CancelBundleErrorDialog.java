/*
 * Shows a fixed alert that cancelling the bundle failed. Its single OK button has a null handler
 * and only closes it, so the dialog needs no setter or listener.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells that the bundle could not be canceled.
 */
public class CancelBundleErrorDialog extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.special_transport_cancel_bundle_error_msg)
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }
}
