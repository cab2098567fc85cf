package dialogs;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ConfirmDialog;

/**
 * Base of the app's dialogs: showing under a tag while the screen can take it, and dismissing by
 * tag.
 */
public class DialogFragmentBase extends DialogFragment {

    /**
     * Dismisses the dialog added under the tag, if there is one.
     */
    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses every dialog of this kind that the fragment manager holds, but a confirmation that waits for the
     * user's answer.
     */
    public static void dismissAll(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragmentBase && !(fragment instanceof ConfirmDialog)) {
                ((DialogFragmentBase) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Dismisses the dialog under the tag in this dialog's fragment manager.
     */
    public void dismissByTag(String tag) {
        if (isAdded()) {
            dismissByTag(getParentFragmentManager(), tag);
        }
    }

    /**
     * Shows the dialog only while the activity is alive and its state is not saved.
     */
    public void show(FragmentManager fragmentManager, String tag, Activity activity) {
        if (activity == null || activity.isFinishing() || fragmentManager.isStateSaved()) {
            return;
        }
        show(fragmentManager, tag);
    }
}
