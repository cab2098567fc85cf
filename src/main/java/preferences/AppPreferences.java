package preferences;

/**
 * The app's state around the order being made.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private boolean pendingSync;
    private boolean verified;
    private boolean bottomPanelShown;
    private boolean additionalGroupAllowed;
    private boolean extraOffsetApplied;
    private boolean compactMode;
    private boolean secondaryPanelShown;
    private boolean bottomInsetEnabled;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isBottomPanelShown() {
        return bottomPanelShown;
    }

    public boolean isAdditionalGroupAllowed() {
        return additionalGroupAllowed;
    }

    /**
     * A one-shot flag: while set, the next collapse of the footer's additional group skips the extra
     * bottom offset once and clears it.
     */
    public boolean isExtraOffsetApplied() {
        return extraOffsetApplied;
    }

    public void setExtraOffsetApplied(boolean extraOffsetApplied) {
        this.extraOffsetApplied = extraOffsetApplied;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isSecondaryPanelShown() {
        return secondaryPanelShown;
    }

    public boolean isBottomInsetEnabled() {
        return bottomInsetEnabled;
    }
}
