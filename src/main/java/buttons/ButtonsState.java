package buttons;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The crew types on offer and the one chosen.
 */
public class ButtonsState {

    private static ButtonsState instance;

    private CrewType crewType;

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
}
