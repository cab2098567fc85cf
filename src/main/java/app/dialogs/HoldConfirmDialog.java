/*
 * Shows a one-button alert whose title, message and button text are string resource ids set in
 * advance. It runs an optional action when the button is pressed.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dialogs.DialogFragmentBase;

/**
 * A notice about the hold of the order's amount on the card, with one action.
 */
public class HoldConfirmDialog extends DialogFragmentBase {

    /**
     * These ids are read only in onCreateDialog, so the setters must be called before the dialog
     * is built. An id that is never set stays 0.
     */
    private int title;
    private int message;
    private int positiveText;
    private Runnable positiveListener;

    public void setTitle(int title) {
        this.title = title;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setPositiveText(int positiveText) {
        this.positiveText = positiveText;
    }

    public void setPositiveListener(Runnable positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    // With no action set, pressing the button only closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.run();
                    }
                })
                .create();
    }
}
