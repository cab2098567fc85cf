/*
 * Tells the user the sign-in is no longer valid. Its single button calls onLogin and closes the
 * dialog. isShowing is set once the window appears and cleared on dismiss, so callers can see
 * whether the notice is already up.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ConfirmDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that the sign-in is no longer valid; its one button leads back to sign-in.
 */
public class WrongAuthDialog extends ConfirmDialog {

    private OnLoginListener onLoginListener;

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.wrong_auth_dialog_msg)
                .setPositiveButton(R.string.wrong_auth_dialog_login_btn, (di, i) -> {
                    if (onLoginListener != null) {
                        onLoginListener.onLogin();
                    }
                })
                .create();
        // Set on show rather than here, so building the dialog without showing it leaves the flag
        // false.
        dialog.setOnShowListener(di -> isShowing = true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on every dismiss, including after the login button, before the framework's own
        // handling.
        isShowing = false;
        super.onDismiss(dialog);
    }

    public interface OnLoginListener {
        void onLogin();
    }
}
