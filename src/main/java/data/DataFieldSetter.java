package data;

/**
 * Sets the data screen's view, which its component provides.
 */
public final class DataFieldSetter {
    private DataFieldSetter() {
    }

    public static void setDependency(DataConsumer activity, DataView view) {
        activity.view = view;
    }
}
