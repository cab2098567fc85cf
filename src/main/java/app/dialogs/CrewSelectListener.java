package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Offers a user whose order waits long for a crew to find one sooner. When the order has options that crews
 * seldom meet, the offer says so.
 */
public class CrewSelectListener extends DialogFragmentBase {

    /** Whether the order has options that make a crew harder to find. */
    public enum DialogArgs {
        ACCELERATION_USED,
        ACCELERATION_NOT_USED
    }

    /** The screen that opens the acceleration when the user takes the offer. */
    public interface DialogCallback {
        void updateMapOverlayState();
    }

    private final DialogArgs args;
    private DialogCallback listener;

    public CrewSelectListener() {
        this(DialogArgs.ACCELERATION_NOT_USED);
    }

    public CrewSelectListener(DialogArgs args) {
        this.args = args;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.acceleration_title)
                .setMessage(args == DialogArgs.ACCELERATION_USED ? R.string.acceleration_offer_options_msg
                        : R.string.acceleration_offer_msg)
                .setPositiveButton(R.string.acceleration_apply, (dialog, which) -> {
                    if (listener != null) {
                        listener.updateMapOverlayState();
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }
}
