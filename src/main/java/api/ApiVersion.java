package api;

/**
 * The version of the main API the app speaks: major.minor, as R.string.api_version gives it.
 */
public class ApiVersion {

    private final int major;
    private final int minor;

    public ApiVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /** The version to assume when R.string.api_version can't be read. */
    public static ApiVersion getDefault() {
        return new ApiVersion(1, 0);
    }
}
