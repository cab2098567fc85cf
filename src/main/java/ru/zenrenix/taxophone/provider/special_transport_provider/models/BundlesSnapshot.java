package ru.zenrenix.taxophone.provider.special_transport_provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The server's answer about the client's bundles: the bundles, the orders of each by bundle id,
 * the kinds of work, and whether the service takes requests for the driver to call back.
 */
public class BundlesSnapshot {

    public List<OrderBundle> bundles;
    public Map<Long, List<SpecialTransportOrder>> orders;
    @SerializedName("work_types")
    public List<WorkType> workTypes;
    @SerializedName("driver_call")
    public boolean driverCall;
}
