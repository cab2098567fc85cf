package ru.zenrenix.taxophone.provider.vtm_group_provider.models;

import java.util.List;

import groups.VtmGroup;

/**
 * The service-groups config that the server hands out for the app's list key.
 */
public class VtmGroupInfo {
    private List<VtmGroup> groups;

    public List<VtmGroup> getGroups() {
        return groups;
    }
}
