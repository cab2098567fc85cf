package orders;

import addresses.Address;

import com.google.gson.annotations.SerializedName;

import crew.Crew;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An order the server has taken, as it last reported it: its state (new, waiting_confirm, driver_refused,
 * crew_assigned, moving_to_source_address, crew_at_place, client_inside, in_queue, waiting_hold,
 * pay_type_defined, calc_completed, finished, aborted), its crew once one is assigned, and its addresses.
 */
public class CurrentOrder {
    private static final Collection<String> ACTIVE_STATES = Collections.unmodifiableList(Arrays.asList(
            "new", "crew_assigned", "moving_to_source_address", "crew_at_place", "client_inside", "in_queue",
            "waiting_hold"));

    private long id;
    private String state;
    @SerializedName("state_details")
    private String stateDetails;
    private Crew crew;
    @SerializedName("crew_type_id")
    private int crewTypeId;
    @SerializedName("crew_count")
    private int crewCount;
    private List<Address> addresses;
    private double cost;
    private double penalty;
    @SerializedName("abort_reason")
    private String abortReason;
    @SerializedName("chat_enabled")
    private boolean chatEnabled;
    private boolean scheduled;
    @SerializedName("hold_active")
    private boolean holdActive;
    private boolean notice;
    @SerializedName("family_member_id")
    private String familyMemberId;
    @SerializedName("family_member_name")
    private String familyMemberName;

    /** The states of an order that is under way (taken and not yet paid, finished or aborted). */
    public static Collection<String> getActiveStates() {
        return ACTIVE_STATES;
    }

    public long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getStateDetails() {
        return stateDetails;
    }

    /** The assigned crew; null while none is. */
    public Crew getCrew() {
        return crew;
    }

    public Long getCrewId() {
        return crew != null ? (long) crew.getId() : null;
    }

    public String getDriver() {
        return crew != null ? crew.getDriver() : null;
    }

    public int getCrewTypeId() {
        return crewTypeId;
    }

    /** How many crews are looking at the order while it waits for one. */
    public int getCrewCount() {
        return crewCount;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public double getCost() {
        return cost;
    }

    /** The fee for cancelling the order now; 0 while it is free. */
    public double getPenalty() {
        return penalty;
    }

    public String getAbortReason() {
        return abortReason;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isHoldActive() {
        return holdActive;
    }

    public boolean hasNotice() {
        return notice;
    }

    public String getFamilyMemberId() {
        return familyMemberId;
    }

    public String getFamilyMemberName() {
        return familyMemberName;
    }

    public boolean isFinished() {
        return "finished".equals(state) || "aborted".equals(state);
    }
}
