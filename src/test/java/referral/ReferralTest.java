/*
 * Tests ReferralBonuses texts built from the customization the server returns, and the values
 * ReferralPrefs keeps in preferences. Per-user values are ignored until a user is signed in and a
 * group is chosen. Promo codes are stored as JSON strings, to which the list gives positions.
 * Codes are replaced by the one they match, and the link code is cleared when opened-from-link is
 * set to false.
 */
package referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;
import clientinfo.ClientInfoRepositoryTest;
import config.RemoteConfig;
import promo.PromoCodeModel;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @Test
    public void textsComeFromTheServedSettings() {
        BackendServer.start();
        // The texts exist only after the customization has been loaded.
        RemoteConfig.getInstance().loadCustomization().blockingAwait();
        assertTrue(ReferralBonuses.isReferralSystemEnabled());
        assertEquals("Invite a friend and you both get 150.00", ReferralBonuses.getReferralInstructions());
        // The share text embeds the given code twice, once in the text and once in the referral
        // link.
        assertEquals("Ride with my code FRIEND7 and get 150.00 off taxophone://referral?code=FRIEND7",
                ReferralBonuses.getShareText("FRIEND7"));
        assertEquals(5, ReferralBonuses.getNoticeOrder());
        assertTrue(ReferralBonuses.isAppRatingEnabled());
    }

    @Test
    public void promoCodesAndPerUserStateStayInPreferences() {
        // per-user values wait for a signed-in user in a chosen service
        ReferralPrefs.incrementOrdersCounter();
        // The increment before sign-in is lost, so the counter reads 0.
        assertEquals(0, ReferralPrefs.getOrdersCounter());
        ClientInfoRepositoryTest.signIn("79003000001");
        VtmGroupManager groups = VtmGroupManager.getInstance();
        groups.fetchVtmGroupInfo(true).blockingAwait();
        groups.selectGroupByKey("city-taxi");
        ReferralPrefs.incrementOrdersCounter();
        ReferralPrefs.incrementOrdersCounter();
        assertEquals(2, ReferralPrefs.getOrdersCounter());
        ReferralPrefs.saveSharingCode("REF1");
        assertEquals("REF1", ReferralPrefs.getSharingCode());

        ReferralPrefs.addPromoCode("{\"code\":\"A\",\"position\":5}");
        // A string that is not a code is dropped. Only A and B come back.
        ReferralPrefs.addPromoCode("not a code");
        ReferralPrefs.addPromoCode("{\"code\":\"B\"}");
        Gson gson = new Gson();
        Set<String> codes = new HashSet<>();
        Set<Integer> positions = new HashSet<>();
        for (String json : ReferralPrefs.getPromoCodesList()) {
            // Gson gives a missing position the value 0. The listed JSON carries positions 0 and
            // 1, whatever position A was added with.
            codes.add(gson.fromJson(json, Code.class).code);
            positions.add(gson.fromJson(json, Code.class).position);
        }
        assertEquals(Set.of("A", "B"), codes);
        assertEquals(Set.of(0, 1), positions);

        PromoCodeModel a = PromoCodeModel.fromJson("{\"code\":\"A\",\"position\":0}", gson);
        // C takes A's place and is stored with A's position 0.
        ReferralPrefs.replacePromoCode(a, PromoCodeModel.fromJson("{\"code\":\"C\"}", gson));
        assertFalse(ReferralPrefs.getPromoCodes().contains(a.toJson(gson)));
        assertTrue(ReferralPrefs.getPromoCodes().contains("{\"code\":\"C\",\"position\":0}"));
        // B is stored as it was added, without the position that the list shows it at
        ReferralPrefs.replacePromoCode(PromoCodeModel.fromJson("{\"code\":\"B\",\"position\":1}", gson),
                PromoCodeModel.fromJson("{\"code\":\"D\"}", gson));
        assertFalse(ReferralPrefs.getPromoCodes().contains("{\"code\":\"B\"}"));

        // The link code is saved before the opened-from-link flag is set, then read back empty
        // after the flag is set to false.
        ReferralPrefs.saveLinkCodeFromIntent("FRIEND7");
        ReferralPrefs.setOpenedFromLink(true);
        assertTrue(ReferralPrefs.isOpenedFromLink());
        ReferralPrefs.setOpenedFromLink(false);
        assertEquals("", ReferralPrefs.getLinkCodeFromIntent());
    }

    /**
     * Gson target for reading each listed promo-code JSON.
     */
    static class Code {
        String code;
        int position;
    }
}
