package drag;

/**
 * Says whether the requirements must be loaded again whatever their cache says.
 */
public class DragTouchHelper {

    private static DragTouchHelper instance;

    private boolean ready;

    public static synchronized DragTouchHelper getInstance() {
        if (instance == null) {
            instance = new DragTouchHelper();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }
}
