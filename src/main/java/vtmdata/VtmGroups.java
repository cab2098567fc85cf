package vtmdata;

import java.util.ArrayList;
import java.util.List;

import groups.EventMessage;
import groups.VtmGroup;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

/**
 * Lookups over the groups of a config.
 */
public class VtmGroups {

    /** The groups that list the service, available or not. */
    public static List<VtmGroup> filterGroupsOf(EventMessage service, List<VtmGroup> groups) {
        List<VtmGroup> result = new ArrayList<>();
        for (VtmGroup group : groups) {
            if (group.getServices() != null && group.getServices().contains(service)) {
                result.add(group);
            }
        }
        return result;
    }

    /** The first selected group, or null. */
    public static VtmGroup findSelectedGroup(VtmGroupInfo info) {
        if (info != null && info.getGroups() != null) {
            for (VtmGroup group : info.getGroups()) {
                if (group != null && group.isSelected()) {
                    return group;
                }
            }
        }
        return null;
    }
}
