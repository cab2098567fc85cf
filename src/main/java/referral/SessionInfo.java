/*
 * Reads profile fields of the client selected in ClientInfoRepository. Flags return false when no
 * client is selected; text fields return an empty string in that case and also when the value is
 * null.
 */
package referral;

import android.text.TextUtils;

import clientinfo.ClientInfoRepository;

/**
 * Предоставляет данные профиля выбранного клиента.
 */
public class SessionInfo {

    public static String getProfileFirst() {
        String first = "";
        if (ClientInfoRepository.getInstance().isClientSelected()) {
            String value = ClientInfoRepository.getInstance().getSelectedClient().getProfileFirst();
            if (value != null) {
                first = value;
            }
        }
        return first;
    }

    public static String getProfileSecond() {
        String second = "";
        if (ClientInfoRepository.getInstance().isClientSelected()) {
            String value = ClientInfoRepository.getInstance().getSelectedClient().getProfileSecond();
            if (value != null) {
                second = value;
            }
        }
        return second;
    }

    public static boolean isProfileVerified() {
        return ClientInfoRepository.getInstance().isClientSelected() &&
                ClientInfoRepository.getInstance().getSelectedClient().isProfileVerified();
    }

    /**
     * True only when a client is selected and its first profile field is non-empty; the second
     * field is not checked.
     */
    public static boolean hasProfileValue() {
        return ClientInfoRepository.getInstance().isClientSelected() &&
                !TextUtils.isEmpty(ClientInfoRepository.getInstance().getSelectedClient().getProfileFirst());
    }
}
