package statecache;

/**
 * The cache of screen states kept between visits. No screen of the app stores in it yet, so a reset has nothing to drop.
 */
public class StateCache {

    private static StateCache instance;

    public static synchronized StateCache getInstance() {
        if (instance == null) {
            instance = new StateCache();
        }
        return instance;
    }

    public void reset() {
    }
}
