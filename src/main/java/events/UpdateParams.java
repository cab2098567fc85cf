package events;

import cache.CacheStatus;

/**
 * What a data sync asks of the cached data: the state a cache must be in to be used as it is.
 */
public class UpdateParams {

    private final CacheStatus.State networkState;

    public UpdateParams(CacheStatus.State networkState) {
        this.networkState = networkState;
    }

    public CacheStatus.State getNetworkState() {
        return networkState;
    }
}
