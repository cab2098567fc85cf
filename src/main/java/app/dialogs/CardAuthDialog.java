package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Shows the page on which the payment gate asks the client to authorise a card; without a page, it tells that
 * the bank checks the card by holding a small amount on it.
 */
public class CardAuthDialog extends DialogFragmentBase {

    /** A screen that has the card authorised. */
    public interface CrewDialogListener {
    }

    private String url;
    private CrewDialogListener listener;

    public void setListener(CrewDialogListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (url == null) {
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.card_auth_dialog_title)
                    .setMessage(R.string.card_auth_dialog_msg)
                    .setPositiveButton(R.string.app_ok, null)
                    .create();
        }
        WebView page = new WebView(requireActivity());
        if (url != null) {
            page.loadUrl(url);
        }
        return new AlertDialog.Builder(requireActivity())
                .setView(page)
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }
}
