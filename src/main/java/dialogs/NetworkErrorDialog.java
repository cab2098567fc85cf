/*
 * Reports a network error with a Retry button that is always present. A settings button and a call
 * button are added only when their flags are set, and each press goes to the matching listener
 * method. onCreateDialog reads both flags once, so the setters must be called before the dialog is
 * created.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Network error: retry, and where the screen allows it, the service settings and a call.
 */
public class NetworkErrorDialog extends DialogFragmentBase {

    private Listener listener;
    /**
     * Default false. With both flags false the dialog has only Retry; with only this one true it
     * has Retry and Settings.
     */
    private boolean showSettingsButton;
    private boolean showPhoneButton;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowSettingsButton(boolean showSettingsButton) {
        this.showSettingsButton = showSettingsButton;
    }

    public void setShowPhoneButton(boolean showPhoneButton) {
        this.showPhoneButton = showPhoneButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.dialog_network_error_msg)
                .setPositiveButton(R.string.network_error_dialog_retry_btn, (di, i) -> {
                    if (listener != null) {
                        listener.onRetry();
                    }
                });
        // Settings takes the neutral slot, so it can appear alongside Retry and Call without
        // replacing either.
        if (showSettingsButton) {
            builder.setNeutralButton(R.string.network_error_dialog_settings_btn, (di, i) -> {
                if (listener != null) {
                    listener.onSettings();
                }
            });
        }
        if (showPhoneButton) {
            // Call takes the negative slot; the builder's button slot takes only one button.
            builder.setNegativeButton(R.string.call_and_exit_dialog_call_btn, (di, i) -> {
                if (listener != null) {
                    listener.onCall();
                }
            });
        }
        return builder.create();
    }

    public interface Listener {
        void onRetry();

        void onSettings();

        void onCall();
    }
}
