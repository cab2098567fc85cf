/*
 * Shows a yes/no alert offering cashless payment and reports the choice to a listener set before
 * showing; with no listener, either button just closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Offers to pay for the ride cashless. Yes applies the offer, no declines it.
 */
public class CashlessOfferDialog extends DialogFragmentBase {

    /**
     * Null until setListener is called; each button checks it, so the dialog can be shown with no
     * listener.
     */
    private CashlessOfferDialogListener listener;

    public void setListener(CashlessOfferDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity there is no context for the builder, so it fails fast with
        // an IllegalStateException naming the class.
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_cashless_offer_msg)
                .setPositiveButton(R.string.app_yes, (dialog, which) -> {
                    // Yes applies the offer; AlertDialog closes itself after either button, so the
                    // handler only has to notify.
                    if (listener != null) {
                        listener.onCashlessOfferApplied();
                    }
                })
                .setNegativeButton(R.string.app_no, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCashlessOfferSkipped();
                    }
                })
                .create();
    }

    /**
     * One callback per button; dismissing the dialog without pressing a button calls neither,
     * since no cancel listener is set.
     */
    public interface CashlessOfferDialogListener {
        void onCashlessOfferApplied();
        void onCashlessOfferSkipped();
    }
}
