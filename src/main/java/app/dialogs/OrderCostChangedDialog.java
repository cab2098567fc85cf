/*
 * Tells the user the order cost has changed and asks them to accept or reject it. setCost must be
 * called before the dialog is created, because the message is built once in onCreateDialog. Both
 * buttons notify the listener if set, close the dialog and dismiss any fragment under the
 * cost-changed tag.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import services.AppServices;

import ru.zenrenix.taxophone.R;

public class OrderCostChangedDialog extends DialogFragmentBase {

    //region Fields

    private double cost;

    /**
     * Optional; without it the buttons only close the dialog.
     */
    private Listener listener;

    //endregion

    //region Private Methods

    private String buildMessage() {
        String formatString = getString(R.string.order_cost_changed_msg);

        // Example: cost 350.0 is formatted with the app's cost format and put into the message
        // placeholder; cost 0 or below puts an empty string there, so the message shows no amount.
        if (cost > 0) {
            String correctCost = String.format(AppServices.getInstance().getCostFormat(), cost);
            formatString = String.format(formatString, correctCost);
        } else {
            formatString = String.format(formatString, "");
        }

        return formatString;
    }

    private void onAcceptClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onAccept();
        }

        dialog.dismiss();

        // Clears any other instance shown under the same tag.
        dismissByTag("ORDER_COST_CHANGED_DIALOG_TAG");
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onReject();
        }

        dialog.dismiss();

        dismissByTag("ORDER_COST_CHANGED_DIALOG_TAG");
    }

    //endregion

    //region Public Methods

    public void setCost(double cost) {
        // Defaults to 0, which shows the message without an amount.
        this.cost = cost;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //endregion

    //region Internal Types

    public interface Listener {
        void onAccept();

        void onReject();
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(buildMessage())
                .setPositiveButton(R.string.activity_taxi_company_select_button, (dialog, which) -> onAcceptClick(dialog, which))
                .setNegativeButton(R.string.app_cancel, (dialog, which) -> onCancelClick(dialog, which))
                .create();
    }

}
