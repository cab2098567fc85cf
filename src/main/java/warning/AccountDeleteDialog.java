/*
 * Shows an alert with the account-deletion title and message and passes the user's choice to a
 * callback set beforehand. The positive button calls onConfirm; the negative button, labelled with
 * the platform's cancel text, calls onCancel. With no callback set, either button just closes the
 * dialog.
 */
package warning;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;
import ru.zenrenix.taxophone.R;

/**
 * Warns before the account-deletion screen opens: confirming goes on to it, cancelling stays.
 */
public class AccountDeleteDialog extends DialogFragmentBase {

    /**
     * Null until setCallback is called, and both button handlers check for null. A dialog that the
     * fragment manager recreates starts with this field null again.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.account_delete_title)
                .setMessage(R.string.account_delete_dialog_msg)
                .setPositiveButton(R.string.account_delete_button, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
