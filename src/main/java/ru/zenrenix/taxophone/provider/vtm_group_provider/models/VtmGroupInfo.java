package ru.zenrenix.taxophone.provider.vtm_group_provider.models;

import java.util.List;

import groups.VtmGroup;

/**
 * The service-groups config that the server hands out for the app's list key.
 */
public class VtmGroupInfo {
    private List<VtmGroup> groups;
    private String driverPhone;
    private List<String> blacklist;

    public List<VtmGroup> getGroups() {
        return groups;
    }

    /** The app's own phone to order a taxi by voice. */
    public String getDriverPhone() {
        return driverPhone;
    }

    /** The group phones whose services refuse the client. */
    public List<String> getBlacklist() {
        return blacklist;
    }
}
