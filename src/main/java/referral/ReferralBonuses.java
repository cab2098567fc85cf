/*
 * Reads referral settings from RemoteConfig and turns some of them into text shown to the user.
 * Bonus amounts and day or order thresholds come straight from config keys, and the day and order
 * values are clamped to 0..1000. The share text fills a code format with the promo code and the
 * formatted bonus sum, then may append a link built from the SharingLinks template. Every call
 * reads config again, so results follow the current RemoteConfig values.
 */
package referral;

import android.text.TextUtils;

import java.text.NumberFormat;

import config.RemoteConfig;
import preferences.PreferencesHolder;
import sharing.SharingLinks;

public class ReferralBonuses {

    /**
     * Keeps config-supplied counts within 0..1000: for example -5 becomes 0, 1500 becomes 1000 and
     * 30 stays 30.
     */
    private static long clampToRange(long daysRemaining) {
        if (daysRemaining < 0) daysRemaining = 0;
        if (daysRemaining > 1000) daysRemaining = 1000;
        return daysRemaining;
    }

    private static String buildShareText(String promoCode) {
        String text = buildReferralCode(promoCode);
        // The link is appended only when link sharing is on and a shared links URL is configured.
        // The URL is only checked, not inserted, and the promo code replaces each "###*###" in the
        // template.
        if (isLinksSharingEnabled() && !TextUtils.isEmpty(getSharedLinksUrl())) {
            text += " " + SharingLinks.referralLinkTemplate.replace("###*###", promoCode);
        }
        return text;
    }

    private static String formatBonus(double bonus) {
        String format = RemoteConfig.getInstance().getString("float_format");
        String bonusFormatted;
        // With no format configured, the bonus is cut toward zero and grouped for the default
        // locale, so 1500.7 becomes "1,500" under an English locale. Otherwise the configured
        // pattern is applied with the stored locale, so "%.2f" gives "1500.70".
        if (format == null || format.isEmpty()) {
            bonusFormatted = "" + NumberFormat.getInstance().format(Double.valueOf(bonus).intValue());
        } else {
            bonusFormatted = String.format(PreferencesHolder.getInstance().getLocale(), format, bonus);
        }
        return bonusFormatted;
    }

    public static String getReferralInstructions() {
        String instructions = RemoteConfig.getInstance().getString("referal_code_instuctions");
        // A missing instructions text yields an empty string rather than null, and each "%bonus"
        // is replaced with the formatted bonus sum.
        if (instructions == null) {
            return "";
        }
        return instructions.replace("%bonus", formatBonus(getBonusSum()));
    }

    private static String getReferralCodeFormat() {
        return RemoteConfig.getInstance().getString("referral_code_format");
    }

    private static String buildReferralCode(String promoCode) {
        return getReferralCodeFormat()
                .replace("%code", promoCode)
                .replace("%bonus", formatBonus(getBonusSum()));
    }

    private static String getSharedLinksUrl() {
        return RemoteConfig.getInstance().getString("shared_links_url");
    }

    public static double getLevel2BonusPercent() {
        return RemoteConfig.getInstance().getDouble("referrer_level2_bonus_percent");
    }

    public static double getLevel2BonusSum() {
        return RemoteConfig.getInstance().getDouble("referrer_level2_bonus_sum");
    }

    public static double getLevel1BonusPercent() {
        return RemoteConfig.getInstance().getDouble("referrer_level1_bonus_percent");
    }

    public static double getLevel1BonusSum() {
        return RemoteConfig.getInstance().getDouble("referrer_level1_bonus_sum");
    }

    public static double getLevel3BonusPercent() {
        return RemoteConfig.getInstance().getDouble("referrer_level3_bonus_percent");
    }

    public static double getLevel3BonusSum() {
        return RemoteConfig.getInstance().getDouble("referrer_level3_bonus_sum");
    }

    public static String getReferralTermsLink() {
        return RemoteConfig.getInstance().getString("link_to_referral_system_terms");
    }

    public static boolean isReferralSystemEnabled() {
        return RemoteConfig.getInstance().getBoolean("use_referral_system");
    }

    public static String getShareText(String promoCode) {
        return buildShareText(promoCode);
    }

    public static String getDriverFrameLink() {
        return RemoteConfig.getInstance().getString("link_to_driver_frame");
    }

    public static long getAfterShareNoticeDay() {
        return clampToRange(RemoteConfig.getInstance().getLong("notice_referral_code_after_share_of_day"));
    }

    public static long getNoticeDay() {
        return clampToRange(RemoteConfig.getInstance().getLong("notice_referral_code_of_day"));
    }

    public static long getNoticeOrder() {
        return clampToRange(RemoteConfig.getInstance().getLong("notice_referral_code_of_order"));
    }

    public static double getBonusSum() {
        return RemoteConfig.getInstance().getDouble("referral_bonus_sum");
    }

    public static String getFormattedBonusSum() {
        return formatBonus(getBonusSum());
    }

    /**
     * The config flag disables rating, so its value is inverted here.
     */
    public static boolean isAppRatingEnabled() {
        return !RemoteConfig.getInstance().getBoolean("disable_app_rating_in_markets");
    }

    public static boolean isDriverFrameLinkShown() {
        return RemoteConfig.getInstance().getBoolean("show_link_to_driver_frame");
    }

    public static boolean isLinksSharingEnabled() {
        return RemoteConfig.getInstance().getBoolean("use_links_sharing");
    }
}
