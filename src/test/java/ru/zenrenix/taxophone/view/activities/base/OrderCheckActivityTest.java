/*
 * Exercises the order checks that BaseActivity runs through checkOrderDialogs, using a small
 * subclass that records each result passed to its callback and counts onChecksCompleted calls.
 * Each test shapes the stored order, its address list, the order count, the phone to dial and the
 * service settings held by the backend stub. It then orders and reads the dialog shown under a
 * check's tag or the latest toast. A failed check shows its dialog and reports false; answering it
 * can rerun the checks, and a run where every check passes reports true. Shared singletons and
 * backend settings are reset before and after each test because they outlive the activity.
 */
package ru.zenrenix.taxophone.view.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import addresses.Address;
import addresses.AddressList;
import backend.BackendServer;
import backend.ClientRoutes;
import backend.CustomizationRoutes;
import buttons.ButtonsState;
import clientinfo.ClientInfoRepository;
import clientinfo.ClientInfoRepositoryTest;
import config.RemoteConfig;
import crews.CrewManager;
import orders.Order;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderCheckActivityTest {

    /** An order screen of the app's chain that runs the checks when the user orders. */
    public static class OrderScreen extends BaseActivity {
        /**
         * Holds one entry per callback from checkOrderDialogs; an entry is true only when every
         * check passed.
         */
        final List<Boolean> results = new ArrayList<>();
        /**
         * The entrance test expects exactly one completion, after the entered entrance lets the
         * checks finish.
         */
        int completed;

        void order() {
            checkOrderDialogs(results::add);
        }

        @Override
        protected void onChecksCompleted() {
            completed++;
        }
    }

    private OrderScreen screen;
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final Order order = new Order();

    @Before
    public void start() {
        // Starts each test with cash payment on, the order in the phone's own time zone and one
        // address with every field and its coordinates set, so no check fails unless a test
        // changes something.
        setting("use_cash_payment", true);
        order.setTimezoneId(TimeZone.getDefault().getID());
        prefs.setOrder(order);
        prefs.setAddressList(addresses(new Address("1", "2", 55.75, 37.61)));
        prefs.setOrdersCount(0);
        prefs.setPhoneToDial("");
        // Clearing crews and client infos keeps state from an earlier test out of the crew-search
        // and payment checks.
        CrewManager.getInstance().setCrews(null);
        ClientInfoRepository.getInstance().clearClientInfos();
        screen = Robolectric.buildActivity(OrderScreen.class).setup().get();
    }

    @After
    public void restore() {
        // Setting a key to null on the stub drops a test's override. Only the final setting call
        // reloads the customization, and that single reload picks up all the cleared keys together
        // with cash payment.
        CustomizationRoutes settings = BackendServer.start().area(CustomizationRoutes.class);
        for (String key : new String[]{"max_orders_count", "entrance_required", "crew_search_enabled",
                "cashless_offer_enabled", "service_radius", "service_center_lat", "service_center_lon"}) {
            settings.set(key, null);
        }
        setting("use_cash_payment", true);
        // Unblocks the buttons even when a test stopped between blocking and unblocking them.
        ButtonsState.getInstance().setBlocked(false);
    }

    /** The operator changes a setting of the service and the app reloads the settings. */
    private static void setting(String key, Object value) {
        // The reload is awaited so RemoteConfig holds the new value before the next check reads
        // it.
        BackendServer.start().area(CustomizationRoutes.class).set(key, value);
        RemoteConfig.getInstance().loadCustomization().blockingAwait();
    }

    private static AddressList addresses(Address... items) {
        AddressList list = new AddressList();
        Collections.addAll(list, items);
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private String message(String tag) {
        return ((TextView) dialog(tag).findViewById(android.R.id.message)).getText().toString();
    }

    private void click(String tag, int which) {
        dialog(tag).getButton(which).performClick();
        idle();
    }

    @Test
    public void aFailedCheckShowsItsDialogOnceAndSkippingRerunsTheChecks() {
        // A blank first field trips the non-strict address check. An order one hour (3,600,000 ms)
        // ahead, set in a zone other than the phone's, trips the time-zone warning; the ternary
        // picks Moscow only when the phone is already on Tokyo time, so the two zones always
        // differ.
        prefs.setAddressList(addresses(new Address(" ", "2", 55.75, 37.61)));
        order.setTime(System.currentTimeMillis() + 3_600_000);
        order.setTimezoneId(TimeZone.getDefault().getID().equals("Asia/Tokyo") ? "Europe/Moscow" : "Asia/Tokyo");
        screen.order();
        assertEquals("An address of the order has no house number, so the driver may not find it.",
                message("NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
        // Ordering again while the dialog is up reports false and adds no second dialog.
        screen.order();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());

        // Accepting the address warning passes over that check and reruns the rest, which stop at
        // the time-zone warning; accepting that too completes the run. The four results come from
        // the first order, the repeat order, the rerun stopped by the time zone, and the final
        // pass.
        click("NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog("NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
        assertEquals("Your phone is in another time zone than the order. The order time is the local time of its city.",
                message("TIMEZONE_WARNING_DIALOG_TAG"));
        click("TIMEZONE_WARNING_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        assertEquals("[false, false, false, true]", screen.results.toString());

        // all passed: every question is asked again next time
        screen.order();
        assertNotNull(dialog("NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
    }

    @Test
    public void blockedButtonsTheOrderLimitAndAPastTimeRefuseWithoutAQuestion() {
        // Blocked buttons refuse the order with a false result and no dialog.
        ButtonsState.getInstance().setBlocked(true);
        screen.order();
        ButtonsState.getInstance().setBlocked(false);

        List<Order> heard = new ArrayList<>();
        order.setListener(heard::add);
        // With the stored count equal to the maximum of 2, the order is refused with a toast.
        // Changing the order afterwards must not reach the listener added before the refusal.
        setting("max_orders_count", 2);
        prefs.setOrdersCount(2);
        screen.order();
        assertEquals("You already have as many orders as the service takes at once.", ShadowToast.getTextOfLatestToast());
        order.setTime(1);
        assertTrue("the refused order is no longer heard", heard.isEmpty());

        // One order is under the limit, so that check passes. The order time of 1 ms after the
        // epoch is in the past, so this refusal is also a toast: three false results and no
        // fragment.
        prefs.setOrdersCount(1);
        screen.order();
        assertEquals("The order time has already passed. Choose a later time.", ShadowToast.getTextOfLatestToast());
        assertEquals("[false, false, false]", screen.results.toString());
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void eachCheckThatFailsAsksItsOwnQuestion() {
        // Zero coordinates on the pickup trip the strict address check, which must be corrected
        // before the order can go on.
        prefs.setAddressList(addresses(new Address("1", "", 0, 0), new Address("5", "", 55.76, 37.62)));
        screen.order();
        assertEquals("An address of the order was not found on the map. Correct it to order.",
                message("STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
        click("STRICT_ADDRESSES_CHECK_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        // Right after the dialog closes, a new order shows no dialog. The looper is then advanced
        // 750 ms before the next order so dialogs may appear again.
        screen.order();
        assertNull("asked again only after a pause", dialog("STRICT_ADDRESSES_CHECK_DIALOG_TAG"));

        // the entrance typed in goes into the pickup address
        Address pickup = new Address("1", "", 55.75, 37.61);
        prefs.setAddressList(addresses(pickup, new Address("5", "", 55.76, 37.62)));
        setting("entrance_required", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        screen.order();
        assertEquals("The service needs the entrance of the pickup address.", message("EMPTY_ENTRANCE_ERROR_DIALOG_TAG"));
        // The entrance field is the first child of the dialog's custom view container. On the
        // positive click, the text typed there is written into the pickup Address object itself
        // and the checks complete.
        ViewGroup custom = dialog("EMPTY_ENTRANCE_ERROR_DIALOG_TAG").findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("3");
        click("EMPTY_ENTRANCE_ERROR_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", pickup.getEntrance());
        assertEquals(1, screen.completed);

        // This centre is about four degrees of latitude from the pickup at 55.75, 37.61, so the
        // pickup falls outside the 20,000 radius. Moving the centre to 55.80, 37.60 afterwards
        // lets the area check pass for the rest of the test.
        setting("service_radius", 20_000);
        setting("service_center_lat", 59.93);
        setting("service_center_lon", 30.31);
        screen.order();
        assertEquals("The pickup address is outside the area the service works in.", message("NOT_IN_RADIUS_OF_TAXI_DIALOG_TAG"));
        setting("service_center_lat", 55.80);
        setting("service_center_lon", 37.60);

        // a search that found no car may be passed over; the next check then asks
        setting("crew_search_enabled", true);
        // An empty crew list means the search found no car. Accepting that dialog moves on to the
        // phone check, which rejects "12-34".
        CrewManager.getInstance().setCrews(new ArrayList<>());
        prefs.setPhoneToDial("12-34");
        screen.order();
        assertEquals("No cars were found near the pickup address.", message("CREWS_NOT_FOUND_DIALOG_TAG"));
        click("CREWS_NOT_FOUND_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        assertEquals("The phone number for the driver to call is not valid.", message("PHONE_TO_DIAL_ERROR_DIALOG_TAG"));

        prefs.setPhoneToDial("+7 900 123-45-67");
        // With a valid phone, cash payment off and no client info loaded, the payment check fails.
        // No run in this test ended with true.
        setting("use_cash_payment", false);
        screen.order();
        assertEquals("There is no way to pay for this order.", message("NO_PAYMENTS_DIALOG_TAG"));
        assertFalse(screen.results.contains(true));

        // Removes every dialog fragment once the looper has run.
        screen.dismissAllDialogs();
        idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theCashlessOfferAndTheBonusHintTakeTheAnswerAndGoOn() {
        // Signs in a client and gives it prepaid terms, a bonus program with a 500 limit, a 300
        // payment and a 100 bonus. It then fetches again so the repository holds the new terms and
        // balances.
        ClientInfoRepositoryTest.signIn("79008000001");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        int id = ClientInfoRepository.getInstance().getSelectedClient().getId();
        ClientRoutes clients = BackendServer.start().area(ClientRoutes.class);
        clients.setTerms(id, "prepaid", true);
        clients.setTerms(id, "bonus_program", true);
        clients.setTerms(id, "bonus_limit", 500);
        clients.record(id, "PAYMENT", 300, "top-up");
        clients.record(id, "BONUS", 100, "a friend came");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        setting("cashless_offer_enabled", true);
        setting("use_cash_payment", false);

        // Declining the cashless offer leads to the bonus hint, and accepting the hint passes the
        // checks. The results come from the first order, the decline and the final pass.
        screen.order();
        assertEquals("Pay for this ride from your account, without cash?", message("CASHLESS_OFFER_DIALOG_TAG"));
        click("CASHLESS_OFFER_DIALOG_TAG", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Pay 0.00 of this ride with your bonuses?", message("BONUS_HINT_DIALOG_TAG"));
        click("BONUS_HINT_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        // the account pays: the prepaid client has money left
        assertEquals("[false, false, true]", screen.results.toString());
    }

    @Test
    public void takingTheCashlessOfferGoesOnWithTheChecks() {
        // Same set-up with only prepaid terms and a 300 payment, and cash payment left on.
        // Accepting the offer goes straight to a pass, so there are only two results.
        ClientInfoRepositoryTest.signIn("79008000002");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        int id = ClientInfoRepository.getInstance().getSelectedClient().getId();
        ClientRoutes clients = BackendServer.start().area(ClientRoutes.class);
        clients.setTerms(id, "prepaid", true);
        clients.record(id, "PAYMENT", 300, "top-up");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        setting("cashless_offer_enabled", true);

        screen.order();
        click("CASHLESS_OFFER_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        assertEquals("[false, true]", screen.results.toString());
    }

    @Test
    public void anOrderWithoutAddressesIsStoppedOnce() {
        prefs.setAddressList(new AddressList());
        List<Boolean> results = new ArrayList<>();
        // Only the first call stops on the empty list. The second call passes while the list is
        // still empty and the dialog is up, and a call with an address passes too.
        screen.checkEmptyAddresses(results::add);
        assertEquals("Enter the pickup address.", message("EMPTY_ADDRESSES_DIALOG_TAG"));
        screen.checkEmptyAddresses(results::add);
        prefs.setAddressList(addresses(new Address("1", "2", 55.75, 37.61)));
        screen.checkEmptyAddresses(results::add);
        assertEquals("[false, true, true]", results.toString());
    }
}
