/*
 * Static helpers animate a main-menu bottom panel: views shrink or grow in height, the footer's
 * additional group fades and collapses or expands, and an optional container's bottom margin is
 * animated to follow. Each entry point builds several AnimationCallbacks on different views,
 * starts them together, and chains later steps through end listeners: fade out then collapse,
 * shrink then reveal, then the caller's onComplete. State is shared through AppPreferences, whose
 * extra-offset flag is read and cleared on several paths. Because of that, the order of calls
 * decides whether the 60dp extra offset is applied or skipped. Target sizes and margins come from
 * resource dimensions.
 */
package ru.zenrenix.taxophone.utils.animation_utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.view.view.main_menu.ArrivalAddressViews;
import ru.zenrenix.taxophone.view.view.main_menu.MainMenuFooter;

import dimensions.DimensionConverter;
import buttons.ButtonsState;
import invites.FamilyInviteSettings;

/**
 * Holds no instance state; everything arrives through parameters, the views' current layout, and
 * the AppPreferences, ButtonsState and FamilyInviteSettings singletons.
 */
class BottomPanelAnimator {

    /**
     * Non-private entry point that forwards every argument unchanged to the private
     * animateLayoutTransition and adds no logic of its own.
     */
    public static void animatePanel(
            View root,
            View[] orderViews,
            int targetHeight,
            int duration,
            View customPanel,
            int bottomMargin,
            View layoutContainer,
            final AnimationCallbacks.AnimationCallback onComplete,
            boolean attachAdditionalGroup,
            View existingContainer,
            int additionalGroupMargin,
            View footerView,
            boolean usePrimaryContainer,
            int primaryGroupMargin
    ) {
        animateLayoutTransition(
                root,
                orderViews,
                targetHeight,
                duration,
                customPanel,
                bottomMargin,
                layoutContainer,
                onComplete,
                attachAdditionalGroup,
                existingContainer,
                additionalGroupMargin,
                footerView,
                usePrimaryContainer,
                primaryGroupMargin
        );
    }

    /**
     * Hides the footer's additional group in two stages: an alpha fade from 1 to 0, then, in the
     * fade's end listener, collapseAdditionalGroup shrinks its height and moves the container.
     * When the group already looks hidden, only the container margin is corrected.
     */
    static void hideAdditionalGroup(
            MainMenuFooter footer,
            View container,
            boolean usePrimaryContainer,
            int primaryGroupMargin,
            int duration,
            int additionalGroupMargin
    ) {
        // Animations on the footer's parent are cancelled first so that a show animation still
        // running there does not keep changing sizes during the hide.
        View parentPanel = (View) footer.getParent();
        AnimationUtils.cancelAnimations(parentPanel);

        final View group = footer.getAdditionalGroup();

        // Captured before any animation alters the group; it is the start value of the later
        // height collapse and is also subtracted when the container margin is checked.
        final int defaultGroupHeight = group.getMeasuredHeight();

        final ViewGroup.MarginLayoutParams params;

        // A group that is not visible or is exactly 25 px tall has nothing to fade, so this branch
        // only adjusts the container margin.
        if (
                group.getHeight() == 25 ||
                group.getVisibility() != View.VISIBLE
        ) {
            // Nothing is adjusted unless the bottom-panel preference is on and a container was
            // passed.
            if (
                    !AppPreferences.getInstance().isBottomPanelShown() ||
                    container == null
            ) return;

            params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // Example: additionalGroupMargin 200 and a measured group of 80 skip the animation
            // when the margin is already 120; otherwise the margin animates from its current value
            // to 200.
            if (params.bottomMargin != additionalGroupMargin - defaultGroupHeight) {
                // Translation is reset to 0 so that the margin animation alone decides where the
                // container ends up.
                container.setTranslationY(0);

                AnimationUtils.createAnimation(
                        container,
                        AnimationUtils.AnimatedProperty.MARGIN_BOTTOM,
                        params.bottomMargin,
                        additionalGroupMargin,
                        duration
                ).start();
            }
            return;
        }

        // Forcing full opacity makes the fade start from 1 even if an earlier fade was interrupted
        // part way.
        if (group.getAlpha() != 1F) {
            group.setAlpha(1F);
        }

        AnimationCallbacks layoutAnimation = AnimationUtils.createAnimation(
                group,
                AnimationUtils.AnimatedProperty.ALPHA,
                1,
                0,
                duration
        );

        // The collapse starts only after the fade ends, so the group is already transparent while
        // its height shrinks.
        layoutAnimation.setOnEndListener(
                () -> collapseAdditionalGroup(
                        group,
                        defaultGroupHeight,
                        duration,
                        footer,
                        container,
                        additionalGroupMargin,
                        usePrimaryContainer,
                        primaryGroupMargin
                )
        );

        layoutAnimation.start();
    }

    /**
     * Makes the additional group visible and opaque, records its height, and runs an ALPHA
     * animation built with the values 1 and 0. All later work is handed to FadeInPanelListener,
     * which receives every parameter plus the recorded height.
     */
    static void fadeInPanel(
            View additionalGroup,
            View parentContainer,
            View layoutContainer,
            View[] orderViews,
            View customPanel,
            View targetView,
            int targetHeight,
            final AnimationCallbacks.AnimationCallback onComplete,
            int bottomMargin,
            int duration,
            boolean attachAdditionalGroup,
            boolean usePrimaryContainer,
            int primaryGroupMargin
    ) {
        if (additionalGroup.getAlpha() != 1F) {
            additionalGroup.setAlpha(1F);
        }

        if (additionalGroup.getVisibility() != View.VISIBLE) {
            additionalGroup.setVisibility(View.VISIBLE);
        }

        // Read before the animation starts, so the listener gets the height the group had at this
        // point.
        final int defaultAdditionalHeight = additionalGroup.getHeight();

        final AnimationCallbacks itemsContainerAnimation = new AnimationCallbacks(
                additionalGroup,
                AnimationUtils.AnimatedProperty.ALPHA,
                1,
                0,
                duration
        );

        itemsContainerAnimation.setOnEndListener(new FadeInPanelListener(
                additionalGroup, orderViews,
                defaultAdditionalHeight, bottomMargin, parentContainer,
                targetHeight, layoutContainer, onComplete,
                attachAdditionalGroup, customPanel, primaryGroupMargin,
                targetView, usePrimaryContainer, duration
        ));

        itemsContainerAnimation.start();
    }

    /**
     * Expands the footer's additional group. The group's height grows from 0 to buttonsHeight
     * while the bottom separator shrinks from the corner radius to 0, then the group fades in, and
     * the container margin animates to additionalGroupMargin. When the group is already visible or
     * the preference disallows it, the method returns without starting any animation.
     */
    static void toggleAdditionalGroup(
            MainMenuFooter footer,
            View container,
            int duration,
            int primaryGroupMargin,
            int additionalGroupMargin
    ) {
        final View additionalGroup = footer.getAdditionalGroup();

        final boolean canShowGroup = AppPreferences.getInstance().isAdditionalGroupAllowed();
        // Falls back to measuring the additional group when the footer reports a buttons height of
        // 0.
        int buttonsHeight = footer.getButtonsViewHeight() != 0
                ? footer.getButtonsViewHeight()
                : AnimationUtils.measureHeight(footer.getAdditionalGroup());

        final ViewGroup.MarginLayoutParams params;

        if (
                additionalGroup.getVisibility() == View.VISIBLE ||
                !canShowGroup
        ) {
            if (
                    additionalGroup.getAlpha() == 1F ||
                    !canShowGroup ||
                    additionalGroup.getVisibility() == View.VISIBLE
            ) return;

            AnimationUtils.createAnimation(
                    additionalGroup,
                    AnimationUtils.AnimatedProperty.ALPHA,
                    0,
                    1,
                    primaryGroupMargin
            ).start();

            if (container == null) return;

            params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (params.bottomMargin == (buttonsHeight + additionalGroupMargin)) return;

            container.setTranslationY(0);

            if (
                    AppPreferences
                            .getInstance()
                            .isExtraOffsetApplied()
            ) {
                AppPreferences
                        .getInstance()
                        .setExtraOffsetApplied(false);
            }
        } else {

            // Running animations on the footer and its parent are cancelled so that a hide still
            // in progress cannot overwrite the expansion.
            AnimationUtils.cancelAnimations(footer);

            View parentPanel = (View) footer.getParent();
            AnimationUtils.cancelAnimations(parentPanel);

            // The group must be VISIBLE before its height grows; its alpha is only raised after
            // the height animation ends.
            additionalGroup.setVisibility(View.VISIBLE);

            final AnimationCallbacks groupAnimation = AnimationUtils.createAnimation(
                    additionalGroup,
                    AnimationUtils.AnimatedProperty.HEIGHT,
                    0, buttonsHeight,
                    duration
            );

            groupAnimation.setOnEndListener(() -> fadeInView(additionalGroup, primaryGroupMargin));

            // The separator shrinks in parallel with the group's growth, the reverse of what
            // collapseAdditionalGroup does.
            final AnimationCallbacks layoutAnimation = AnimationUtils.createAnimation(
                    footer.getBottomSeparator(),
                    AnimationUtils.AnimatedProperty.HEIGHT,
                    (int) TaxophoneApplication
                            .instance()
                            .getResources()
                            .getDimension(R.dimen.screen_default_corner_radius),
                    0,
                    duration
            );

            groupAnimation.start();
            layoutAnimation.start();

            // Without a container only the group and separator are animated.
            if (container == null) return;

            params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // Example: buttonsHeight 150, additionalGroupMargin 40 and normal_margin 16 give 174;
            // a container whose margin is already 174 is left alone.
            final int maxAvailableHeight = buttonsHeight +
                    additionalGroupMargin -
                    (int)
                    TaxophoneApplication
                            .instance()
                            .getResources()
                            .getDimension(R.dimen.normal_margin);
            if (params.bottomMargin == maxAvailableHeight) return;

            // Translation is cleared so the later margin animation positions the container by
            // itself.
            container.setTranslationY(0);

            // Clearing the flag means the next getExtraBottomOffset call returns the full offset
            // instead of skipping it.
            if (
                    AppPreferences
                            .getInstance()
                            .isExtraOffsetApplied()
            ) {
                AppPreferences
                        .getInstance()
                        .setExtraOffsetApplied(false);
            }
        }

        AnimationUtils.createAnimation(
                container,
                AnimationUtils.AnimatedProperty.MARGIN_BOTTOM,
                params.bottomMargin,
                additionalGroupMargin,
                primaryGroupMargin
        ).start();
    }

    /**
     * Hides targetGroup and grows its height from 0 to primaryGroupHeight, while primaryGroup,
     * bottomSeparator and the separator's parent move their heights to bottomSeparatorHeight. When
     * the parent's animation ends, revealView fades targetGroup in, shows itemsToSkip and calls
     * onComplete.
     */
    static void collapseGroup(
            View targetGroup,
            View primaryGroup,
            View bottomSeparator,
            View[] itemsToSkip,
            int primaryGroupHeight,
            int bottomSeparatorHeight,
            View container,
            final AnimationCallbacks.AnimationCallback onComplete,
            int bottomMargin,
            int duration,
            boolean usePrimaryContainer,
            int primaryGroupMargin
    ) {
        // INVISIBLE keeps the group in layout, so its height animation still takes effect while
        // its content stays hidden until revealView fades it in.
        targetGroup.setVisibility(View.INVISIBLE);

        final AnimationCallbacks layoutAnimation = new AnimationCallbacks(
                targetGroup,
                AnimationUtils.AnimatedProperty.HEIGHT,
                0,
                primaryGroupHeight,
                bottomMargin
        );

        final AnimationCallbacks orderAnimation = new AnimationCallbacks(
                primaryGroup,
                AnimationUtils.AnimatedProperty.HEIGHT,
                primaryGroup.getHeight(),
                bottomSeparatorHeight,
                bottomMargin
        );

        final AnimationCallbacks separatorAnimation = new AnimationCallbacks(
                bottomSeparator,
                AnimationUtils.AnimatedProperty.HEIGHT,
                bottomSeparator.getHeight(),
                bottomSeparatorHeight,
                bottomMargin
        );

        // This parent is later passed to revealView, which cancels the animations on it before the
        // reveal.
        final View parentContainer = (View) bottomSeparator.getParent();
        final AnimationCallbacks parentAnimator = new AnimationCallbacks(
                parentContainer,
                AnimationUtils.AnimatedProperty.HEIGHT,
                bottomSeparator.getHeight(),
                bottomSeparatorHeight,
                bottomMargin
        );

        parentAnimator.setOnEndListener(
                () -> revealView(parentContainer, targetGroup, duration, itemsToSkip, onComplete)
        );

        // The container margin is handled only when usePrimaryContainer is set and a container
        // exists.
        if (usePrimaryContainer && container != null) {
            final ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) container.getLayoutParams();

            // Example: primaryGroupMargin 20 and primaryGroupHeight 100 skip the move when the
            // margin is already 120; otherwise the margin animates to 20.
            final int currentMarginBottom = primaryGroupMargin + primaryGroupHeight;

            // Clearing the flag lets the next extra-offset lookup apply the full offset.
            if (AppPreferences.getInstance().isExtraOffsetApplied()) {
                AppPreferences.getInstance().setExtraOffsetApplied(false);
            }

            if (params.bottomMargin != currentMarginBottom) {
                container.setTranslationY(0);

                AnimationUtils.createAnimation(
                        container,
                        AnimationUtils.AnimatedProperty.MARGIN_BOTTOM,
                        params.bottomMargin,
                        primaryGroupMargin,
                        duration
                ).start();
            }
        }

        // All four animations start together; only parentAnimator carries a listener, so the
        // completion chain depends on when that one ends.
        layoutAnimation.start();
        orderAnimation.start();
        separatorAnimation.start();
        parentAnimator.start();
    }

    /**
     * Converts 60dp to pixels from the display density. For example, density 2.0 gives 120, and
     * 1.33 gives 79.8, which the int cast truncates to 79.
     */
    private static int getExtraBottomOffset() {
        // A set flag skips the offset once and is cleared here.
        if (AppPreferences.getInstance().isExtraOffsetApplied()) {
            AppPreferences.getInstance().setExtraOffsetApplied(false);
            return 0;
        }

        final DisplayMetrics metrics =
                TaxophoneApplication.instance().getResources().getDisplayMetrics();

        return (int) (metrics.density * 60F);
    }

    /**
     * Adds the footer button height to normal_margin, then adds inviteOffset only when family
     * invites are disabled, the bottom panel is hidden and the secondary panel is shown; in every
     * other case it adds the corner radius. Example: 48 + 16 + 30 gives 94, while 48 + 16 + 12
     * gives 76. Each dimension is truncated separately.
     */
    private static int computeButtonsHeight(
            boolean bottomPanelShown,
            boolean secondaryPanelShown,
            boolean familyInviteEnabled,
            int inviteOffset
    ) {
        final Resources resources = TaxophoneApplication.instance().getResources();
        int result = (int) resources.getDimension(R.dimen.footer_button_main_screen_height)
                + (int) resources.getDimension(R.dimen.normal_margin);

        if (!familyInviteEnabled && !bottomPanelShown && secondaryPanelShown) {
            result += inviteOffset;
        } else {
            result += (int) resources.getDimension(R.dimen.screen_default_corner_radius);
        }

        return result;
    }

    /**
     * Gives 120dp in compact mode and 60dp otherwise, converted to pixels by DimensionConverter.
     */
    private static int getDefaultBottomInset() {
        return DimensionConverter.dpToPx(AppPreferences.getInstance().isCompactMode() ? 120 : 60);
    }

    /**
     * Sums the default inset, bottomInset (only when ButtonsState reports the order buttons
     * visible), the computed buttons height, the main-screen corner radius and primaryOffset.
     * Example: 120 + 50 + 76 + 24 + 0 gives 270.
     */
    static int computeBottomMargin(
            int inviteOffset,
            int bottomInset,
            int primaryOffset
    ) {
        final Resources resources = TaxophoneApplication.instance().getResources();
        final boolean isSecondaryShown = AppPreferences.getInstance().isSecondaryPanelShown();
        final boolean doesOrderGroupShown = AppPreferences.getInstance().isBottomPanelShown();
        final boolean orderButtonsShown = ButtonsState.getInstance().isVisible(doesOrderGroupShown);
        final boolean familyInviteEnabled = FamilyInviteSettings.getInstance().isEnabled();
        final int buttonsHeight = computeButtonsHeight(
                doesOrderGroupShown,
                isSecondaryShown,
                familyInviteEnabled,
                inviteOffset
        );
        return getDefaultBottomInset() +
                (orderButtonsShown ? bottomInset : 0) +
                buttonsHeight +
                (int) resources.getDimension(R.dimen.main_screen_default_corner_radius) +
                primaryOffset;
    }

    /**
     * GONE removes the view from layout, and any animations still registered on it are then
     * cancelled; this runs as the last step of the group collapse.
     */
    private static void hideView(View view) {
        view.setVisibility(View.GONE);
        AnimationUtils.cancelAnimations(view);
    }

    /**
     * Runs from hideAdditionalGroup's fade-out listener with the height captured before that fade.
     */
    private static void collapseAdditionalGroup(
            View group,
            int defaultGroupHeight,
            int duration,
            MainMenuFooter footer,
            View container,
            int targetMargin,
            boolean usePrimaryContainer,
            int primaryGroupMargin) {

        // The group stays INVISIBLE during the shrink and becomes GONE only when the height
        // animation ends.
        group.setVisibility(View.INVISIBLE);

        final AnimationCallbacks groupContainerAnimation = AnimationUtils.createAnimation(
                group,
                AnimationUtils.AnimatedProperty.HEIGHT,
                defaultGroupHeight,
                0,
                duration
        );

        groupContainerAnimation.setOnEndListener(() -> hideView(group));

        // The separator grows back from 0 to the corner radius while the group shrinks.
        final AnimationCallbacks separatorAnimation = AnimationUtils.createAnimation(
                footer.getBottomSeparator(),
                AnimationUtils.AnimatedProperty.HEIGHT,
                0,
                (int)
                        TaxophoneApplication
                                .instance()
                                .getResources()
                                .getDimension(R.dimen.screen_default_corner_radius),
                duration
        );

        if (container != null) {
            final ViewGroup.MarginLayoutParams params;
            params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

            // Example: targetMargin 200 and a group of 80 give 120. With usePrimaryContainer and
            // the bottom inset enabled, 120 px more (60dp at density 2.0) is subtracted, giving 0.
            // Because getExtraBottomOffset clears a set flag, this call also uses up a pending
            // skip.
            int maxAvailableHeight = targetMargin - defaultGroupHeight;
            if (
                    usePrimaryContainer &&
                    AppPreferences.getInstance().isBottomInsetEnabled()
            ) {
                maxAvailableHeight -= getExtraBottomOffset();
            }

            // When the margin differs from the computed value, it animates to targetMargin, not to
            // that computed value.
            if (params.bottomMargin != maxAvailableHeight) {
                container.setTranslationY(0);

                AnimationUtils.createAnimation(
                        container,
                        AnimationUtils.AnimatedProperty.MARGIN_BOTTOM,
                        params.bottomMargin,
                        targetMargin,
                        primaryGroupMargin
                ).start();
            }
        }

        groupContainerAnimation.start();
        separatorAnimation.start();
    }

    /**
     * Cancels animations on the order group and its layout container, then calls onComplete when
     * one was given.
     */
    private static void finishAnimation(
            View primaryGroup,
            View container,
            final AnimationCallbacks.AnimationCallback onComplete
    ) {
        AnimationUtils.cancelAnimations(primaryGroup);
        AnimationUtils.cancelAnimations(container);

        if (onComplete != null) onComplete.onEnd();
    }

    /**
     * Hides root and the order views, shrinks root from targetHeight to 0, and moves customPanel,
     * the order group and its layout container to bottomMargin. When the layout container's
     * animation ends, finishAnimation runs the callback. The container margin is optionally
     * adjusted as well.
     */
    private static void animateLayoutTransition(
            View root,
            View[] orderViews,
            final int targetHeight,
            int duration,
            View customPanel,
            int bottomMargin,
            View layoutContainer,
            final AnimationCallbacks.AnimationCallback onComplete,
            boolean attachAdditionalGroup,
            View existingContainer,
            int additionalGroupMargin,
            View footerView,
            boolean usePrimaryContainer,
            int primaryGroupMargin
    ) {
        root.setVisibility(View.INVISIBLE);

        // A null array and null entries are skipped, so callers may pass partial arrays.
        if (orderViews != null && orderViews.length > 0) {
            for (final View v : orderViews) {
                if (v == null) continue;
                v.setVisibility(View.INVISIBLE);
            }
        }

        final AnimationCallbacks topGroupAnimation = new AnimationCallbacks(
                root,
                AnimationUtils.AnimatedProperty.HEIGHT,
                targetHeight,
                0,
                duration
        );

        final AnimationCallbacks bottomGroupAnimation = new AnimationCallbacks(
                customPanel,
                AnimationUtils.AnimatedProperty.HEIGHT,
                customPanel.getHeight(),
                bottomMargin,
                duration
        );

        // The order group's animation starts from the layout container's height, not from its own
        // height.
        final View orderGroup = (View) layoutContainer.getParent();
        final AnimationCallbacks footerAnimation = new AnimationCallbacks(
                orderGroup,
                AnimationUtils.AnimatedProperty.HEIGHT,
                layoutContainer.getHeight(),
                bottomMargin,
                duration
        );

        final AnimationCallbacks parentContainerAnimation = new AnimationCallbacks(
                layoutContainer,
                AnimationUtils.AnimatedProperty.HEIGHT,
                layoutContainer.getHeight(),
                bottomMargin,
                duration
        );

        parentContainerAnimation.setOnEndListener(() -> finishAnimation(orderGroup, layoutContainer, onComplete));

        if (attachAdditionalGroup && existingContainer != null) {
            final ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) existingContainer.getLayoutParams();

            // Example: additionalGroupMargin 300, targetHeight 100 and normal_margin 16 give 184,
            // before the optional extra offset is subtracted.
            int maxAvailableHeight = additionalGroupMargin - targetHeight;
            maxAvailableHeight -= (int)
                    TaxophoneApplication
                            .instance()
                            .getResources()
                            .getDimension(R.dimen.normal_margin);

            // A footerView that is not a MainMenuFooter yields null, which rules out the extra
            // offset.
            final MainMenuFooter footer = footerView instanceof MainMenuFooter
                    ? (MainMenuFooter) footerView
                    : null;

            // The extra offset counts only when the additional group is allowed and taller than 25
            // px; calling getExtraBottomOffset may clear the flag.
            if (
                    usePrimaryContainer &&
                    AppPreferences.getInstance().isAdditionalGroupAllowed() &&
                    footer != null &&
                    footer.getAdditionalGroup().getHeight() > 25
            ) {
                maxAvailableHeight -= getExtraBottomOffset();
            }

            if (params.bottomMargin != maxAvailableHeight) {
                existingContainer.setTranslationY(0);

                AnimationUtils.createAnimation(
                        existingContainer,
                        AnimationUtils.AnimatedProperty.MARGIN_BOTTOM,
                        params.bottomMargin,
                        additionalGroupMargin,
                        primaryGroupMargin
                ).start();
            }
        }

        // All four height animations start together; completion is tied to
        // parentContainerAnimation's end listener.
        topGroupAnimation.start();
        bottomGroupAnimation.start();
        footerAnimation.start();
        parentContainerAnimation.start();
    }

    /**
     * Cancels earlier animations and forces alpha to 0, so the fade always runs from fully
     * transparent to 1.
     */
    private static void fadeInView(View view, int duration) {
        AnimationUtils.cancelAnimations(view);

        view.setAlpha(0);

        final AnimationCallbacks itemsContainerAnimation = AnimationUtils.createAnimation(
                view,
                AnimationUtils.AnimatedProperty.ALPHA,
                0,
                1,
                duration
        );

        itemsContainerAnimation.start();
    }

    /**
     * A null array and null entries are skipped; the views become VISIBLE before onComplete runs,
     * so the callback sees them shown.
     */
    private static void showViewsAndFinish(
            View[] itemsToSkip,
            final AnimationCallbacks.AnimationCallback onComplete
    ) {
        if (itemsToSkip != null && itemsToSkip.length > 0) {
            for (final View v : itemsToSkip) {
                if (v == null) continue;
                v.setVisibility(View.VISIBLE);
            }
        }

        if (onComplete != null) {
            onComplete.onEnd();
        }
    }

    /**
     * Cancels animations on its first argument, shows orderGroup at alpha 0, and calls
     * prepareForShow when the group is an ArrivalAddressViews. It then fades the group to 1, and
     * when that fade ends, showViewsAndFinish shows itemsToSkip and calls onComplete.
     */
    private static void revealView(
            View bottomSeparator,
            View orderGroup,
            int duration,
            View[] itemsToSkip,
            final AnimationCallbacks.AnimationCallback onComplete
    ) {
        AnimationUtils.cancelAnimations(bottomSeparator);

        orderGroup.setVisibility(View.VISIBLE);
        orderGroup.setAlpha(0);

        if (orderGroup instanceof ArrivalAddressViews) {
            ((ArrivalAddressViews) orderGroup).prepareForShow();
        }

        final AnimationCallbacks fillOrderGroupsAnimation = new AnimationCallbacks(
                orderGroup,
                AnimationUtils.AnimatedProperty.ALPHA,
                0,
                1,
                duration
        );

        fillOrderGroupsAnimation.start();

        fillOrderGroupsAnimation.setOnEndListener(() -> showViewsAndFinish(itemsToSkip, onComplete));
    }

}
