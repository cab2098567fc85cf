package ru.zenrenix.taxophone.provider.special_transport_provider.models;

import crew.Crew;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * One order of a bundle: its status moves new, assigned, arrived, transporting, then finished or
 * aborted.
 */
public class SpecialTransportOrder {

    private long id;
    private String status;
    private String address;
    private Crew crew;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public Crew getCrew() {
        return crew;
    }

    public boolean isCanceled() {
        return "aborted".equals(status);
    }

    public boolean isCompleted() {
        return "finished".equals(status);
    }

    /**
     * An order that has ended, either way, no longer keeps its bundle open.
     */
    public boolean isClosable() {
        return isCompleted() || isCanceled();
    }

    /**
     * The words for a status; no status yet means the bundle is still being formed.
     */
    public static String getStatusText(String status) {
        final int text;
        if (status == null) {
            text = R.string.special_transport_status_forming;
        } else {
            switch (status) {
                case "new": text = R.string.special_transport_status_new; break;
                case "assigned": text = R.string.special_transport_status_assigned; break;
                case "arrived": text = R.string.special_transport_status_arrived; break;
                case "transporting": text = R.string.special_transport_status_transporting; break;
                case "finished": text = R.string.special_transport_status_finished; break;
                case "aborted": text = R.string.special_transport_status_aborted; break;
                default: return status;
            }
        }
        return TaxophoneApplication.instance().getString(text);
    }
}
