package cache;

/**
 * Where a piece of cached data stands: freshly loaded from the network, or kept after a check.
 */
public final class CacheStatus {

    public enum State {
        NETWORK_VALID,
        CACHE_CHECKED
    }

    private CacheStatus() {
    }
}
