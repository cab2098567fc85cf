package app.list;

import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class ListTarget {
    public DoubleGisApiService doubleGisApiService;
}
