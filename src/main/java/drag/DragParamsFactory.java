package drag;

/**
 * Gives the params of one drag event.
 */
public class DragParamsFactory {

    public static DragParams obtain() {
        return new DragParams();
    }
}
