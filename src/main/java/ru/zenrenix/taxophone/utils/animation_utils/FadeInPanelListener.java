/*
 * Holds every value BottomPanelAnimator.fadeInPanel was given and, when the fade of the additional
 * group ends, hands them all to animatePanel so the panel collapses with them. The fields are
 * final and set only in the constructor, so the collapse uses the numbers fixed when the fade
 * began.
 */
package ru.zenrenix.taxophone.utils.animation_utils;

import android.view.View;

/**
 * The end of BottomPanelAnimator.fadeInPanel: once the additional group has faded, the panel
 * collapses through animatePanel with the values fadeInPanel was given.
 */
class FadeInPanelListener implements AnimationCallbacks.AnimationCallback {

    private final View additionalGroup;
    private final View[] orderViews;
    private final int defaultAdditionalHeight;
    private final int bottomMargin;
    private final View parentContainer;
    private final int targetHeight;
    private final View layoutContainer;
    private final AnimationCallbacks.AnimationCallback onComplete;
    private final boolean attachAdditionalGroup;
    private final View customPanel;
    private final int primaryGroupMargin;
    private final View targetView;
    private final boolean usePrimaryContainer;
    private final int duration;

    /**
     * The parameter order here is not the one animatePanel takes; the duration, for one, comes
     * last here.
     */
    FadeInPanelListener(View additionalGroup, View[] orderViews, int defaultAdditionalHeight, int bottomMargin,
                        View parentContainer, int targetHeight, View layoutContainer,
                        AnimationCallbacks.AnimationCallback onComplete, boolean attachAdditionalGroup,
                        View customPanel, int primaryGroupMargin, View targetView, boolean usePrimaryContainer,
                        int duration) {
        this.additionalGroup = additionalGroup;
        this.orderViews = orderViews;
        this.defaultAdditionalHeight = defaultAdditionalHeight;
        this.bottomMargin = bottomMargin;
        this.parentContainer = parentContainer;
        this.targetHeight = targetHeight;
        this.layoutContainer = layoutContainer;
        this.onComplete = onComplete;
        this.attachAdditionalGroup = attachAdditionalGroup;
        this.customPanel = customPanel;
        this.primaryGroupMargin = primaryGroupMargin;
        this.targetView = targetView;
        this.usePrimaryContainer = usePrimaryContainer;
        this.duration = duration;
    }

    @Override
    public void onEnd() {
        // The arguments are reordered for animatePanel: duration goes fourth and customPanel
        // fifth. A change to either signature must keep each value in its matching place.
        BottomPanelAnimator.animatePanel(additionalGroup, orderViews, defaultAdditionalHeight, duration, customPanel,
                bottomMargin, layoutContainer, onComplete, attachAdditionalGroup, parentContainer, targetHeight,
                targetView, usePrimaryContainer, primaryGroupMargin);
    }
}
