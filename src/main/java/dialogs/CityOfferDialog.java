/*
 * Asks the user to pick a city, with Yes and No buttons that call the listener's onAccept or
 * onDecline. The dialog takes no action of its own on either answer.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Offers the user to choose a city; the screen decides what accepting and declining do.
 */
public class CityOfferDialog extends DialogFragmentBase {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.city_offer_dialog_title)
                .setMessage(R.string.city_offer_dialog_msg)
                .setPositiveButton(R.string.app_yes, (di, i) -> {
                    // Both handlers skip the call when no listener was set, so the dialog then
                    // just closes.
                    if (listener != null) {
                        listener.onAccept();
                    }
                })
                .setNegativeButton(R.string.app_no, (di, i) -> {
                    if (listener != null) {
                        listener.onDecline();
                    }
                })
                .create();
    }

    /**
     * Each button press calls one of these methods; closing the dialog another way, such as with
     * Back, calls neither.
     */
    public interface Listener {
        void onAccept();

        void onDecline();
    }
}
