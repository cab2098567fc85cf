package buttons;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The crew types on offer and the one chosen.
 */
public class ButtonsState {

    private static ButtonsState instance;

    private CrewType crewType;
    private boolean blocked;
    private boolean disabled;

    public static synchronized ButtonsState getInstance() {
        if (instance == null) {
            instance = new ButtonsState();
        }
        return instance;
    }

    public CrewType getCrewType() {
        return crewType;
    }

    /** Someone signed in anew: the choice starts over. */
    public void reset() {
        crewType = null;
    }

    /** The user switched to another of their clients: the choice stays. */
    public void update() {
    }

    /**
     * The order buttons show while the order group is shown and a crew type is there to order.
     */
    public boolean isVisible(boolean orderGroupShown) {
        return orderGroupShown && crewType != null;
    }

    /** The order buttons refuse orders for a while (an order is on its way to the service). */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /** The order buttons are greyed out: nothing can be ordered now. */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
