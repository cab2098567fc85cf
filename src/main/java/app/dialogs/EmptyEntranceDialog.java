/*
 * Shows an alert with a text field for the pickup entrance and reports the answer to the listener
 * set through setListener. On OK, a non-blank entry is written into the first stored address and
 * reported as an order update and then a passed check. A blank entry reports that the entrance is
 * still required. Cancel closes the dialog with no callback.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import addresses.Address;
import preferences.AppPreferences;
import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Asks for the entrance of the pickup address. An entrance typed in is written into the pickup
 * address and passes the check; OK with nothing typed reports that the entrance is still needed.
 */
public class EmptyEntranceDialog extends DialogFragmentBase {

    private EmptyEntranceDialogListener listener;

    public void setListener(EmptyEntranceDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only from the OK button. With no listener it returns before reading the field, so the
     * pickup is left unchanged.
     */
    private void onOkClick(EditText entranceView) {
        if (listener == null) {
            return;
        }
        // Trimming makes an entry of only spaces count as empty, and "  3 " is stored as "3".
        String entrance = entranceView.getText().toString().trim();
        if (entrance.isEmpty()) {
            listener.onEntranceRequired();
            return;
        }
        // Index 0 is taken as the pickup, so the address list must hold at least one entry here.
        Address pickup = AppPreferences.getInstance().getAddressList().get(0);
        pickup.setEntrance(entrance);
        // The updated address is reported before the check is declared passed, so the listener
        // sees the new entrance first.
        listener.onOrderUpdated(pickup);
        listener.onEntranceCheckPassed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        EditText entranceView = new EditText(getActivity());
        entranceView.setHint(R.string.order_check_entrance_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.order_check_empty_entrance_msg)
                .setView(entranceView)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> onOkClick(entranceView))
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }

    public interface EmptyEntranceDialogListener {
        void onEntranceRequired();
        void onEntranceCheckPassed();
        void onOrderUpdated(Address address);
    }
}
