package app.pushapi;

import ru.zenrenix.taxophone.api.push.PushApiService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class PushTarget {
    public PushApiService pushApiService;
}
