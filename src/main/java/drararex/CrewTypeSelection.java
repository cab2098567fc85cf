package drararex;

import buttons.ButtonsState;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * The user's choice of crew type for the order.
 */
public class CrewTypeSelection {
    private static final CrewTypeSelection INSTANCE = new CrewTypeSelection();

    public static CrewTypeSelection getInstance() {
        return INSTANCE;
    }

    public void select(CrewType crewType) {
        ButtonsState.getInstance().setCrewType(crewType);
    }
}
