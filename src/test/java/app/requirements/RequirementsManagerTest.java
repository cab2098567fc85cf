/*
 * Exercises the RequirementsManager singleton, which loads requirements from BackendServer and
 * serves them per crew type. Before each test the manager is reset, must report that it needs a
 * reload for fresh NETWORK_VALID params, and loads requirements while blocking. The tests then
 * check index order, per-type offers, copies, the user's choices, per-type stores and the clearing
 * of caches. Crew types 1 and 2 and requirement ids 1 to 3 are those the server returns.
 */
package app.requirements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cache.CacheStatus;
import events.UpdateParams;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;

@RunWith(RobolectricTestRunner.class)
public class RequirementsManagerTest {

    private final CrewType economy = new CrewType(1);
    private final CrewType comfort = new CrewType(2);
    /**
     * These params serve as the reference that needsReload compares the stored requirement state
     * against.
     */
    private final UpdateParams fresh = new UpdateParams(CacheStatus.State.NETWORK_VALID, "test", "city-taxi");
    private RequirementsManager manager;

    @Before
    public void load() {
        BackendServer.start();
        // Resets first and reads the instance after, so no state from an earlier test reaches this
        // one.
        RequirementsManager.getInstance().reset();
        manager = RequirementsManager.getInstance();
        assertTrue(RequirementsManager.needsReload(manager.getUserRequirement(), fresh));
        manager.loadRequirements().blockingAwait();
    }

    /**
     * Keeps list order, so the assertions also check sorting.
     */
    private static List<Integer> ids(List<Requirement> requirements) {
        List<Integer> ids = new ArrayList<>();
        for (Requirement requirement : requirements) {
            ids.add(requirement.getId());
        }
        return ids;
    }

    @Test
    public void loadsTheOfferedListAndKeepsTheUsersChoiceAndState() {
        assertEquals(CacheStatus.State.NETWORK_VALID, manager.getUserRequirement().getNetworkState());
        // After a load with NETWORK_VALID, the same fresh params no longer call for a reload.
        assertFalse(RequirementsManager.needsReload(manager.getUserRequirement(), fresh));
        // sorted by index; air conditioning is offered for comfort only
        assertEquals(Arrays.asList(2, 1, 3), ids(manager.getRequirementCopies(comfort)));
        assertEquals(Arrays.asList(2, 1), ids(manager.getRequirementCopies(economy)));

        // Position 1 of comfort's sorted list is requirement id 1, the seat.
        Requirement seat = manager.getRequirementCopies(comfort).get(1);
        // Each call returns new objects, so the choice has to go through setRequirementState to
        // reach the manager.
        assertNotSame(seat, manager.getRequirementCopies(comfort).get(1));
        manager.setRequirementState(seat, true);
        // Only the requirement marked true is returned, so [1] here.
        assertEquals(Arrays.asList(1), ids(manager.getSortedRequirements(comfort)));
        manager.clearUserRequirements();
        assertTrue(manager.getSortedRequirements(comfort).isEmpty());

        manager.updateNetworkState(CacheStatus.State.CACHE_CHECKED);
        // Downgrading the state to CACHE_CHECKED makes the fresh params call for a reload again.
        assertTrue(RequirementsManager.needsReload(manager.getUserRequirement(), fresh));
    }

    @Test
    public void orderRequirementsFollowTheCrewTypeAndTheOfferedList() {
        List<Requirement> offered = manager.getRequirementCopies(comfort);
        manager.putForCrewType(comfort, offered);
        // Copying comfort's three requirements to economy keeps only those economy is offered, so
        // ids 2 and 1.
        manager.copyRequirements(comfort, economy);
        // economy is not offered air conditioning
        assertEquals(Arrays.asList(2, 1), ids(manager.getRequirementsForType(economy, false, true)));

        manager.setDefaultRequirements(offered);
        manager.clearCache();
        // clearCache empties the per-type store, yet the defaults set just before still give three
        // current requirements.
        assertTrue(manager.getRequirementsForType(comfort, false, true).isEmpty());
        assertEquals(3, manager.getCurrentRequirements(false).size());
        manager.resetStores();
        // resetStores leaves nothing for comfort.
        assertTrue(manager.getAllRequirements(comfort, false).isEmpty());
    }
}
