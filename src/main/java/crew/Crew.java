package crew;

import com.google.gson.annotations.SerializedName;

/**
 * A taxi crew (car and driver) as the server describes it.
 */
public class Crew {
    private int id;
    private String name;
    private String driver;
    private String phone;
    private double lat;
    private double lon;
    @SerializedName("crew_type_id")
    private int crewTypeId;

    public int getId() {
        return id;
    }

    /** The car, for example "White Skoda Octavia A123BC". */
    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getCrewTypeId() {
        return crewTypeId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Crew && ((Crew) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
