package ru.zenrenix.taxophone.view.activities.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.zenrenix.taxophone.R;

public class FragmentNavigationActivity extends SoftInputActivity {

    /**
     * Replaces the fragment in containerId with a fade. In both branches the replacement has run
     * by the time the method returns.
     */
    protected void replaceFragment(final int containerId, final Fragment fragment, final boolean addToBackStack) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.fragment_opacity_transition_animation_enter,
                R.anim.fragment_opacity_transition_animation_exit);
        fragmentTransaction.replace(containerId, fragment);
        if (!addToBackStack) {
            // commitNow cannot be combined with addToBackStack, so only this branch commits
            // synchronously.
            fragmentTransaction.commitNow();
        } else {
            fragmentTransaction.addToBackStack(null);
            try {
                // commit() marks the transaction as committed before it checks the saved state,
                // so a transaction it refused could not be committed again below.
                if (fragmentManager.isStateSaved()) {
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    fragmentTransaction.commit();
                }
            } catch (IllegalStateException e) {
                // Состояние уже сохранено — коммитим с возможной потерей состояния
                fragmentTransaction.commitAllowingStateLoss();
            }
            // Runs the queued commit now, so the back-stack entry exists on return.
            fragmentManager.executePendingTransactions();
        }
    }
}
