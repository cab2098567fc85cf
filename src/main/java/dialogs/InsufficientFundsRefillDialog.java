/*
 * Tells the user the balance is too low and offers a top-up. The refill and cancel buttons each
 * report to their own listener method and then close the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that the balance does not cover the order, and offers to top it up.
 */
public class InsufficientFundsRefillDialog extends DialogFragmentBase {

    /** The user's answer. */
    public interface Listener {
        void onRefill();

        void onDecline();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.insufficient_funds_msg)
                .setPositiveButton(R.string.insufficient_funds_refill, (dialog, which) -> {
                    if (listener != null) {
                        listener.onRefill();
                    }
                })
                .setNegativeButton(R.string.app_cancel, (dialog, which) -> {
                    // onDecline fires only when Cancel is pressed. Closing the dialog another way,
                    // such as with back, calls neither method, so callers can tell an explicit
                    // refusal apart.
                    if (listener != null) {
                        listener.onDecline();
                    }
                })
                .create();
    }
}
