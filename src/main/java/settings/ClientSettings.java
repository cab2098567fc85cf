package settings;

import android.text.TextUtils;

import clientinfo.ClientInfoRepository;

import groups.VtmGroup;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;
import vtm.VtmGroupManager;

/**
 * The client's phones and standing with the services, read from the service-groups config.
 */
public class ClientSettings {

    private static ClientSettings instance;

    public static ClientSettings getInstance() {
        if (instance == null) {
            instance = new ClientSettings();
        }
        return instance;
    }

    /** The app's own line to order a taxi by voice; null before the config is loaded. */
    public String getDriverPhone() {
        VtmGroupInfo info = VtmGroupManager.getInstance().getVtmGroupInfo();
        return info != null ? info.getDriverPhone() : null;
    }

    /** The group's line to order a taxi by voice; null without a group. */
    public String getDriverPhoneForGroup(VtmGroup group) {
        return group != null ? group.getDriverPhone() : null;
    }

    /** The group's contact phone. */
    public String getPhone(VtmGroup group) {
        return group.getPhone();
    }

    /** Whether the service reached at this phone refuses the client. */
    public boolean isBlacklisted(String phone) {
        VtmGroupInfo info = VtmGroupManager.getInstance().getVtmGroupInfo();
        return !TextUtils.isEmpty(phone) && info != null && info.getBlacklist() != null
                && info.getBlacklist().contains(phone);
    }

    /** The client's account with the service is active (not blocked). */
    public boolean isActive() {
        ClientInfo client = ClientInfoRepository.getInstance().getSelectedClient();
        return client == null || !client.isBlocked();
    }

    /** The service can be reached by phone (the app's order line is known). */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getDriverPhone());
    }
}
