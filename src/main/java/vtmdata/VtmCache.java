package vtmdata;

import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

/**
 * The service-groups config in use, kept in memory once loaded.
 */
public class VtmCache {
    private static VtmGroupInfo groupInfo;

    public static void store(VtmGroupInfo info) {
        groupInfo = info;
    }

    static VtmGroupInfo get() {
        return groupInfo;
    }
}
