/*
 * A configurable alert whose title, message, three button texts and listeners are set by the
 * caller before it is shown, since everything is read once in onCreateDialog. The slots are
 * swapped against the names: positiveText becomes the neutral button, neutralText the negative
 * button and negativeText the positive button, and each listener follows its text, not its slot. A
 * dismiss listener runs after every dismissal, including those caused by button taps.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import dialogs.DialogFragmentBase;

/**
 * Generic dialog with up to three buttons. A button appears when its text is set; a button
 * without a listener only closes the dialog.
 */
public class ThreeButtonDialog extends DialogFragmentBase {

    //region Fields

    private PositiveListener positiveListener;
    /**
     * Each listener is optional; a null one leaves its button closing the dialog.
     */
    private NegativeListener negativeListener;
    private NeutralListener neutralListener;
    private DismissListener dismissListener;

    /**
     * Read only in onCreateDialog, so changing these after the dialog is built has no effect on
     * what is shown.
     */
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;

    //endregion

    //region Private Methods

    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        if (positiveListener != null) {
            positiveListener.onAction();
        }
    }

    private void onNeutralClick(DialogInterface dialogInterface, int i) {
        if (neutralListener != null) {
            neutralListener.onAction();
        }
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        if (negativeListener != null) {
            negativeListener.onAction();
        }
    }

    //endregion

    //region Public Methods

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setPositiveText(final String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(final String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralText(final String neutralText) {
        this.neutralText = neutralText;
    }

    public void setNeutralListener(NeutralListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    public void setPositiveListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new IllegalStateException(String.format("Activity is null in %s", this.getClass().getSimpleName()));
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        // A null or empty text drops that button. If all three are dropped, the dialog has no
        // buttons.
        if (!TextUtils.isEmpty(positiveText)) {
            // positiveText goes into the neutral slot and still calls the positive listener.
            builder.setNeutralButton(positiveText, (di, i) -> onPositiveClick(di, i));
        }
        if (!TextUtils.isEmpty(neutralText)) {
            // neutralText goes into the negative slot and calls the neutral listener.
            builder.setNegativeButton(neutralText, (di, i) -> onNeutralClick(di, i));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            // negativeText goes into the positive slot and calls the negative listener.
            builder.setPositiveButton(negativeText, (di, i) -> onNegativeClick(di, i));
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the base dismissal first, then notifies, so the listener sees the dialog already
        // gone.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface PositiveListener {
        void onAction();
    }

    public interface NegativeListener {
        void onAction();
    }

    public interface NeutralListener {
        void onAction();
    }
}
