package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that ordering from the mobile app is not allowed; the screen decides what
 * closing it does.
 */
public class MapStateListener extends DialogFragmentBase {

    /** A screen that can show this dialog while its order is in progress. */
    public interface ProgressDialogListener {
    }

    private Runnable onDismissAction;

    public void setOnDismissAction(Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.mobile_app_not_allowed_dialog_msg)
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissAction != null) {
            onDismissAction.run();
        }
    }
}
