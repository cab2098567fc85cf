package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Tells the user that this version of the app is no longer supported; its one button asks for
 * the update.
 */
public class DeprecatedVersionDialog extends DialogFragmentBase {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_alert_title)
                .setMessage(R.string.deprecated_version_dialog_msg)
                .setPositiveButton(R.string.deprecated_version_dialog_update_btn, (di, i) -> {
                    if (listener != null) {
                        listener.onUpdate();
                    }
                })
                .create();
    }

    public interface Listener {
        void onUpdate();
    }
}
