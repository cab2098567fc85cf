/*
 * Checks CrewTypeList equality: two lists with the same id are equal when they hold the same crew
 * types, whatever the order or duplicates. A different id, a missing type or a null list makes
 * them unequal, while two null lists with one id are equal.
 */
package app.drararex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Arrays;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

public class CrewTypeListTest {

    private final CrewType economy = new CrewType(1);
    private final CrewType comfort = new CrewType(2);

    @Test
    public void listsOfOneIdCompareAsSets() {
        CrewTypeList offered = new CrewTypeList(7L, Arrays.asList(economy, comfort, economy));
        // The offered list [1, 2, 1] equals [2, 1] built from new CrewType objects, so equality
        // goes by the type ids, not by the objects or their count.
        assertEquals(offered, new CrewTypeList(7L, Arrays.asList(new CrewType(2), new CrewType(1))));
        assertNotEquals(offered, new CrewTypeList(7L, Arrays.asList(economy)));
        assertNotEquals(offered, new CrewTypeList(8L, Arrays.asList(economy, comfort)));
        assertNotEquals(offered, new CrewTypeList(7L, null));
        assertEquals(new CrewTypeList(7L, null), new CrewTypeList(7L, null));
    }
}
