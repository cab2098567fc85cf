package app.dialogs;

import dialogs.DialogFragmentBase;

/**
 * Base of the confirmation dialogs: subclasses keep isShowing in step with their dialog.
 */
public class ConfirmDialog extends DialogFragmentBase {

    protected boolean isShowing;

    public boolean isShowing() {
        return isShowing;
    }
}
