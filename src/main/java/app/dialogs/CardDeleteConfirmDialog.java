/*
 * Asks the user to confirm deleting a card. The dialog cannot be cancelled with back or an outside
 * tap, so one of the two buttons must be chosen; Yes calls Listener.onDeleteConfirmed and No just
 * closes.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

public class CardDeleteConfirmDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onYesClick(DialogInterface dialog, int which) {
        // Not null-checked: setListener must be called before Yes can be tapped.
        listener.onDeleteConfirmed();
    }

    /**
     * Static because No only closes and needs no instance state.
     */
    private static void onNoClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    //endregion

    //region Public Methods

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_confirmation_title)
                .setMessage(R.string.dialog_card_delete_msg)
                .setPositiveButton(R.string.app_yes, (dialog, which) -> onYesClick(dialog, which))
                .setNegativeButton(R.string.app_no, (dialog, which) -> onNoClick(dialog, which))
                .setCancelable(false)
                .create();
    }

    public interface Listener {
        void onDeleteConfirmed();
    }
}
