package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import qk.DialogFragmentBase;

import ru.zenrenix.taxophone.R;

/**
 * Shows the page on which the payment gate asks the client to authorise a card.
 */
public class CardAuthDialog extends DialogFragmentBase {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
