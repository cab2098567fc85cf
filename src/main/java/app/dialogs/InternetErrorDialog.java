/*
 * Shows a no-internet alert with a retry button and, when the active group has a driver phone, a
 * call button. Each button notifies the listener if set, closes the dialog and then dismisses any
 * fragment shown under the internet error tag.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import vtm.VtmGroupManager;

import groups.VtmGroup;

import dialogs.DialogFragmentBase;

import settings.ClientSettings;

import ru.zenrenix.taxophone.R;

public class InternetErrorDialog extends DialogFragmentBase {

    //region Fields

    private Listener listener;

    //endregion

    //region Private Methods

    private void onCallClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCall();
        }

        dialog.dismiss();

        // Also removes any other instance shown under this tag, so stacked copies close together.
        dismissByTag("INTERNET_CONNECTION_ERROR_DIALOG");
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onRetry();
        }

        dialog.dismiss();

        dismissByTag("INTERNET_CONNECTION_ERROR_DIALOG");
    }

    private boolean hasDriverPhone() {
        final VtmGroup activeVtmGroup = VtmGroupManager.getInstance().getActiveGroup();
        final String driverPhone = ClientSettings.getInstance().getDriverPhoneForGroup(activeVtmGroup);
        // Null and empty phones both count as missing.
        return !TextUtils.isEmpty(driverPhone);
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

        builder.setTitle(R.string.finish_order_activity_payment_failure_title);
        builder.setMessage(R.string.no_internet_connection);

        // The call button appears only when a driver phone exists; retry is always offered.
        if (hasDriverPhone()) {
            builder.setPositiveButton(R.string.call_and_exit_dialog_call_btn, (di, i) -> onCallClick(di, i));
        }
        builder.setNegativeButton(R.string.app_error_dialog_btn, (di, i) -> onRetryClick(di, i));

        return builder.create();
    }

    public interface Listener {
        void onCall();

        void onRetry();
    }
}
