/*
 * Builds a warning whose buttons depend on the active group's client phone, the blacklist, the
 * auth block state and whether a driver phone exists. The button slots are swapped against the
 * field names: positiveText goes on the neutral or negative slot and negativeText on the positive
 * slot. positiveText is always the same resource; negativeText is the email text when the client
 * is blacklisted, null when the phone is missing or there is no driver phone, and the call text
 * otherwise. The driver-phone result is computed once and captured by the exit handler, which
 * sends onExit only when a driver phone existed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import vtm.VtmGroupManager;

import groups.VtmGroup;

import app.auth.AuthManager;

import dialogs.DialogFragmentBase;

import settings.ClientSettings;

import ru.zenrenix.taxophone.R;

public class BlacklistWarningDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    /**
     * Filled inside onCreateDialog before use; the setters are private, so callers cannot change
     * these.
     */
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    //endregion

    //region Private Methods

    private boolean isBlacklisted() {
        // With no active group the client is treated as not blacklisted.
        final VtmGroup activeVtmGroup = VtmGroupManager.getInstance().getActiveGroup();
        if (activeVtmGroup != null) {
            final String phone = ClientSettings.getInstance().getPhone(activeVtmGroup);
            return ClientSettings.getInstance().isBlacklisted(phone);
        }
        return false;
    }

    private boolean isPhoneMissing() {
        final VtmGroup activeVtmGroup = VtmGroupManager.getInstance().getActiveGroup();
        if (activeVtmGroup != null) {
            final String phone = ClientSettings.getInstance().getPhone(activeVtmGroup);
            // True only when auth reports a block and the active group has no client phone.
            return AuthManager.getInstance().isBlocked() && TextUtils.isEmpty(phone);
        }
        return false;
    }

    private boolean hasDriverPhone() {
        final VtmGroup activeVtmGroup = VtmGroupManager.getInstance().getActiveGroup();
        // The active group is passed as is, even when it is null.
        final String driverPhone = ClientSettings.getInstance().getDriverPhoneForGroup(activeVtmGroup);
        return driverPhone != null && !driverPhone.isEmpty();
    }

    private void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    private void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setTitle(String title) {
        this.title = title;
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        setTitle(getString(R.string.data_loss_dialog_title));
        setMessage(getString(R.string.blacklist_msg));
        builder.setTitle(title);
        builder.setMessage(message);
        // Captured once so the buttons and the exit handler agree even if settings change while
        // the dialog is open.
        final boolean hasPhone = hasDriverPhone();

        setPositiveText(getString(R.string.app_error_dialog_btn));
        if (isBlacklisted()) {
            setNegativeText(getString(R.string.black_list_email_button_text));
        } else {
            if (isPhoneMissing() || !hasPhone) {
                setNegativeText(null);
            } else {
                setNegativeText(getString(R.string.call_and_exit_dialog_call_btn));
            }
        }

        if (!TextUtils.isEmpty(positiveText)) {
            // With a driver phone the close action sits in the neutral slot, otherwise in the
            // negative slot; both end in onClose.
            if (hasPhone) {
                builder.setNeutralButton(positiveText, (dialog, which) -> onCallClick(dialog, which));
            } else {
                builder.setNegativeButton(positiveText, (dialog, which) -> onCloseClick(dialog, which));
            }
        }

        // Example: a blacklisted client with no driver phone gets the email text here, but tapping
        // it sends nothing because hasPhone is false.
        builder.setPositiveButton(negativeText, (dialog, which) -> onExitClick(hasPhone, dialog, which));

        return builder.create();
    }

    private void onCallClick(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onCloseClick(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onExitClick(final boolean hasPhone, DialogInterface dialogInterface, int i) {
        // Exit is forwarded only when a driver phone was present at creation time.
        if (listener != null && hasPhone) {
            listener.onExit();
        }
    }

    public interface Listener {
        void onClose();
        void onExit();
    }
}
