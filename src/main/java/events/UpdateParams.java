package events;

import cache.CacheStatus;

/**
 * What a data sync asks of the cached data: the state a cache must be in to be used as it is, for
 * the taxi company (group key) the sync is for, under a name the analytics log.
 */
public class UpdateParams {

    private final CacheStatus.State networkState;
    private final String name;
    private final String companyId;

    public UpdateParams(CacheStatus.State networkState, String name, String companyId) {
        this.networkState = networkState;
        this.name = name;
        this.companyId = companyId;
    }

    public CacheStatus.State getNetworkState() {
        return networkState;
    }

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return companyId;
    }
}
