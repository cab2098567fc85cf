/*
 * Builds an alert about a rejected attribute value, whose OK button calls onClose and whose
 * optional retry button calls onRetry. The message falls back to a stock string when none was set.
 * Whether the retry button exists and whether it can be pressed are set separately: once shown, it
 * is enabled only when retryable is true.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * An order attribute has a value the service does not accept. Its retry button shows when asked
 * for and works only when the value can be retried; OK closes it.
 */
public class AttributeValueErrorDialog extends DialogFragmentBase {

    private Listener listener;
    private String message;
    private boolean retryable;
    private boolean showRetryButton;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setShowRetryButton(boolean showRetryButton) {
        this.showRetryButton = showRetryButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null message shows the stock text.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(message != null ? message : getString(R.string.attribute_value_error_dialog_msg))
                .setNegativeButton(R.string.app_ok, (di, i) -> {
                    if (listener != null) {
                        listener.onClose();
                    }
                });
        // Without showRetryButton no positive button is added, so getButton in the show listener
        // returns null and nothing is enabled.
        if (showRetryButton) {
            builder.setPositiveButton(R.string.network_error_dialog_retry_btn, (di, i) -> {
                if (listener != null) {
                    listener.onRetry();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Enabling waits for the show listener. With showRetryButton true and retryable false, the
        // retry button appears greyed out.
        dialog.setOnShowListener(di -> {
            Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (retry != null) {
                retry.setEnabled(retryable);
            }
        });
        return dialog;
    }

    public interface Listener {
        void onRetry();

        void onClose();
    }
}
