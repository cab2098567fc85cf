/*
 * Persists referral and promo-code state in PrefsStorage. Most entries belong to the signed-in
 * user and the active VTM group: both keys are appended to a fixed prefix. Those methods first
 * call isSessionReady, which loads the two keys into static fields, and they write nothing or
 * return empty, 0 or false when either key is empty. Link-intent codes, the promo code and the
 * rate-app flag use global keys. Promo codes are kept as a string set of JSON, parsed and
 * re-serialized through PromoCodeModel with Gson.
 */
package referral;

import android.text.TextUtils;

import com.google.gson.Gson;

import vtm.VtmGroupManager;

import promo.PromoCodeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.auth.AuthManager;

import prefs.PrefsStorage;

public class ReferralPrefs {

    /**
     * Set by each isSessionReady call and read right after it to build scoped keys; another call
     * in between would change the key used.
     */
    private static String userKey;
    private static String vtmKey;

    public static void setPromoCode(String promoCode) {
        PrefsStorage.putString("PromoCode", promoCode);
    }

    public static void saveSharingCode(String sharingCode) {
        // Uses the user code, not the user key that scoped entries use. The code is stored as a
        // prefix of the sharing code so getSharingCode can tell whose code it is; with no user
        // code nothing is saved.
        String userKey = AuthManager.getInstance().getUserCode();
        if (!TextUtils.isEmpty(userKey)) {
            PrefsStorage.putString("RefCodeForSharing", userKey + sharingCode);
        }
    }

    public static void saveInvitePromoCode(String invitePromoCode) {
        if (isSessionReady()) {
            // The key is prefix + user key + group key, so user "u1" in group "g2" gives
            // "InvitePromoCodeu1g2"; after a group switch a different entry is read.
            PrefsStorage.putString("InvitePromoCode" + userKey + vtmKey, invitePromoCode);
        }
    }

    public static void saveLastSharedDate(long lastSharedDate) {
        if (isSessionReady()) {
            PrefsStorage.putLong("RefLastSharedDate" + userKey + vtmKey, lastSharedDate);
        }
    }

    public static void saveLastShownDate(long lastShownDate) {
        if (isSessionReady()) {
            PrefsStorage.putLong("RefLastShownDate" + userKey + vtmKey, lastShownDate);
        }
    }

    public static void saveLinkCodeFromIntent(String sharingCode) {
        PrefsStorage.putString("RefLinkCodeFromIntent", sharingCode);
    }

    public static void saveLinkVtmFromIntent(String serverUrl) {
        PrefsStorage.putString("RefLinkVtmFromIntent", serverUrl);
    }

    public static void saveOrdersCounter(int ordersCount) {
        if (isSessionReady()) {
            PrefsStorage.putInt("RefOrdersCounter" + userKey + vtmKey, ordersCount);
        }
    }

    /**
     * Matches by PromoCodeModel.equals, but the stored string leaves only if oldPromoCode
     * matches it, however either was serialized. Only the first match is replaced, and the set is written back even
     * with no match.
     */
    public static void replacePromoCode(PromoCodeModel oldPromoCode, PromoCodeModel newPromoCode) {
        if (oldPromoCode == null || newPromoCode == null) return;

        // Iterates over a copy because the set itself is modified inside the loop, which would
        // break iteration over the set directly.
        Set<String> promoCodesSet = getPromoCodes();
        List<String> promoCodes = new ArrayList<>(promoCodesSet);
        Gson gson = new Gson();

        for (String promoCode : promoCodes) {
            PromoCodeModel promoCodeModel = PromoCodeModel.fromJson(promoCode, gson);
            if (promoCodeModel != null && promoCodeModel.equals(oldPromoCode)) {
                promoCodesSet.remove(promoCode);
                promoCodesSet.remove(oldPromoCode.toJson(gson));
                promoCodesSet.add(newPromoCode.toJson(gson));
                break;
            }
        }

        PrefsStorage.putStringSet("PromoCodes", promoCodesSet);
    }

    public static Set<String> getPromoCodesList() {
        Set<String> promoCodesSet = getPromoCodes();
        List<String> promoCodes = new ArrayList<>(promoCodesSet.size());
        if (!promoCodesSet.isEmpty()) {
            Gson gson = new Gson();
            int delta = 0;
            // Positions are assigned 0, 1, 2… in the set's iteration order, skipping null, empty
            // and unparseable entries, so three valid codes get positions 0 to 2 even with an
            // invalid string among them. The result is a new HashSet, so its own order does not
            // follow the positions.
            for (String promoCode : promoCodesSet) {
                if (promoCode != null && !promoCode.isEmpty()) {
                    PromoCodeModel promoCodeModel = PromoCodeModel.fromJson(promoCode, gson);
                    if (promoCodeModel != null) {
                        promoCodeModel.setPosition(delta);
                        promoCodes.add(promoCodeModel.toJson(gson));
                        delta++;
                    }
                }
            }
            promoCodesSet = new HashSet<>(promoCodes);
        } else {
            promoCodesSet = new HashSet<>();
        }
        return promoCodesSet;
    }

    public static boolean isOpenedFromLink() {
        return PrefsStorage.getBoolean("RefAppWasOpenedFromLink", false) &&
                !TextUtils.isEmpty(getLinkCodeFromIntent());
    }

    public static boolean isLastShownByPush() {
        return PrefsStorage.getBoolean("RefLastShownByPush", false);
    }

    public static String getOrderCheckedFlag() {
        return isSessionReady() ? PrefsStorage.getString("RefWasCheckedForOrder" + userKey + vtmKey) : "";
    }

    public static boolean isShownForOrder() {
        boolean result = false;
        if (isSessionReady()) {
            result = PrefsStorage.getBoolean("RefWasShown" + userKey + vtmKey, false);
        }
        return result;
    }

    public static void addPromoCode(String promoCode) {
        if (promoCode == null || promoCode.isEmpty()) return;

        // Starting from the renumbered list means every stored code is rewritten with fresh
        // positions, while the new string is added as given, not renumbered.
        Set<String> promoCodesList = getPromoCodesList();
        promoCodesList.add(promoCode);
        PrefsStorage.putStringSet("PromoCodes", promoCodesList);
    }

    private static boolean isSessionReady() {
        // Refreshes both static keys on every call, so callers build keys from the current user
        // and active group. Both keys must be non-empty for the session to count as ready.
        userKey = AuthManager.getInstance().getUserKey();
        vtmKey = VtmGroupManager.getInstance().getActiveGroupKey();
        return !TextUtils.isEmpty(userKey) && !TextUtils.isEmpty(vtmKey);
    }

    public static void clearLinkIntentCodes() {
        PrefsStorage.putString("RefLinkCodeFromIntent", "");
        PrefsStorage.putString("RefLinkVtmFromIntent", "");
    }

    public static void clearLinkType() {
        if (isSessionReady()) {
            PrefsStorage.putString("LinkType" + userKey + vtmKey, "");
        }
    }

    public static Set<String> getPromoCodes() {
        Set<String> promoCodes = PrefsStorage.getStringSet("PromoCodes");
        if (promoCodes == null) {
            promoCodes = new HashSet<>();
        }
        return promoCodes;
    }

    public static String getLinkType() {
        return isSessionReady() ? PrefsStorage.getString("LinkType" + userKey + vtmKey) : "";
    }

    public static String getPromoCode() {
        return PrefsStorage.getString("PromoCode");
    }

    public static String getSharingCode() {
        String userKey = AuthManager.getInstance().getUserCode();
        String value = PrefsStorage.getString("RefCodeForSharing");
        // Returns the stored value only if it starts with the current user code, with that code
        // removed; a code saved under another user gives null.
        return value.indexOf(userKey) == 0 ? value.replace(userKey, "") : null;
    }

    public static String getInvitePromoCode() {
        return isSessionReady() ? PrefsStorage.getString("InvitePromoCode" + userKey + vtmKey) : "";
    }

    public static long getLastSharedDate() {
        return isSessionReady() ? PrefsStorage.getLong("RefLastSharedDate" + userKey + vtmKey, 0) : 0;
    }

    public static long getLastShownDate() {
        return isSessionReady() ? PrefsStorage.getLong("RefLastShownDate" + userKey + vtmKey, 0) : 0;
    }

    public static String getLinkCodeFromIntent() {
        return PrefsStorage.getString("RefLinkCodeFromIntent");
    }

    public static String getLinkVtmFromIntent() {
        return PrefsStorage.getString("RefLinkVtmFromIntent");
    }

    public static int getOrdersCounter() {
        return isSessionReady() ? PrefsStorage.getInt("RefOrdersCounter" + userKey + vtmKey, 0) : 0;
    }

    public static void incrementOrdersCounter() {
        if (isSessionReady()) {
            // getOrdersCounter runs isSessionReady again, then the same fields are reused for the
            // write. A counter of 2 becomes 3, and a missing one reads as 0 and becomes 1.
            int newValue = getOrdersCounter() + 1;
            PrefsStorage.putInt("RefOrdersCounter" + userKey + vtmKey, newValue);
        }
    }

    public static boolean hasPromoCode() {
        return !TextUtils.isEmpty(getPromoCode());
    }

    public static boolean hasSharingCode() {
        return !TextUtils.isEmpty(getSharingCode());
    }

    public static boolean hasInvitePromoCode() {
        return !TextUtils.isEmpty(getInvitePromoCode());
    }

    public static boolean needToShowRateApp() {
        return PrefsStorage.getBoolean("NeedToShowRateAppDialog", true);
    }

    public static void saveOrderCheckedFlag(String promoCode) {
        if (isSessionReady()) {
            PrefsStorage.putString("RefWasCheckedForOrder" + userKey + vtmKey, promoCode);
        }
    }

    public static void saveShownFlag(boolean wasShown) {
        if (isSessionReady()) {
            PrefsStorage.putBoolean("RefWasShown" + userKey + vtmKey, wasShown);
        }
    }

    public static void removePromoCode(String promoCode) {
        if (promoCode == null || promoCode.isEmpty()) return;

        Set<String> promoCodesList = getPromoCodes();
        // Unlike addPromoCode, this works on the raw stored set, so positions stay as they are and
        // the string must match a stored entry exactly.
        promoCodesList.remove(promoCode);
        PrefsStorage.remove("PromoCodes");
        PrefsStorage.putStringSet("PromoCodes", promoCodesList);
    }

    public static void setOpenedFromLink(boolean wasOpenedFromLink) {
        // Clearing the flag also blanks the stored link code and group. isOpenedFromLink needs
        // both the flag and a non-empty link code, so it stays false.
        if (!wasOpenedFromLink) {
            clearLinkIntentCodes();
        }
        PrefsStorage.putBoolean("RefAppWasOpenedFromLink", wasOpenedFromLink);
    }

    public static void clearRateAppFlag() {
        PrefsStorage.putBoolean("NeedToShowRateAppDialog", false);
    }

    public static void setLastShownByPush(boolean fromPush) {
        PrefsStorage.putBoolean("RefLastShownByPush", fromPush);
    }

    public static void saveLinkType(String linkType) {
        if (isSessionReady()) {
            PrefsStorage.putString("LinkType" + userKey + vtmKey, linkType);
        }
    }
}
