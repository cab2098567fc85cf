package ru.zenrenix.taxophone.view.activities;

import groups.VtmGroup;

import ru.zenrenix.taxophone.view.activities.base.MenuActivity;

import vtm.VtmGroupManager;

/**
 * Base of the order screens.
 */
public class OrderBaseActivity extends MenuActivity {

    /**
     * A dialog can be added only while the activity is alive and its state is not saved.
     */
    protected boolean canShowDialogs() {
        return !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Special transport is ordered from the active group when that group offers it.
     */
    protected boolean isSpecialTransportAvailable() {
        final VtmGroup group = VtmGroupManager.getInstance().getActiveGroup();
        return group != null && group.isSpecialTransport();
    }
}
