package listcache;

/**
 * The cache of lists the screens load (search results, history pages). No screen of the app stores in it yet, so a reset has nothing to drop.
 */
public class ListCache {

    private static ListCache instance;

    public static synchronized ListCache getInstance() {
        if (instance == null) {
            instance = new ListCache();
        }
        return instance;
    }

    public void clear() {
    }
}
