/*
 * Runs the taxi ordering flow end to end on Robolectric activities against the test backend. The
 * tests drive its OrderRoutes, ClientRoutes and CustomizationRoutes directly: they advance orders
 * through their states, change terms and settings, and read results back. The usual path is:
 * signIn in the @Before, then openMain and orderOn on the main screen, then the order screen
 * opened from the intent the main screen started, then confirmOrder, then orders.advance while
 * waitFor polls the screen's texts. Singletons such as AppPreferences, AppServices,
 * ClientInfoRepository and RemoteConfig are cleared in the @Before. Screens opened through open()
 * are destroyed in the @After.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.auth.AuthManager;
import app.dialogs.OrderDialogs;
import app.geo.ClientDataLoader;
import app.requirements.RequirementsManager;
import app.dialogs.ThreeButtonDialog;
import app.auth.AuthManagerTest;
import backend.BackendServer;
import backend.BundleRoutes;
import backend.ClientRoutes;
import backend.CustomizationRoutes;
import backend.OrderRoutes;
import clientinfo.ClientInfoRepository;
import clientinfo.ClientInfoRepositoryTest;
import config.RemoteConfig;
import io.reactivex.Single;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import addresses.Address;
import dialogs.AbortedOrderDialog;
import dialogs.ConfirmationDialog;
import dialogs.CrewStatusDialog;
import dialogs.PenaltyDialog;
import dialogs.RoadEventDialog;
import models.OrderEvent;

import preferences.AppPreferences;
import push.PushProvider;
import ru.zenrenix.taxophone.ui.add_card.AddCardActivity;
import ru.zenrenix.taxophone.ui.add_card.AddCardActivityTest;
import ru.zenrenix.taxophone.view.view.map.maps.MapView;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import services.AppServices;
import settings.GpsSettings;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;
import ru.zenrenix.taxophone.StartApp;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
/** A phone of normal height: on a short screen the cancel goes through the crew-selection panel. */
@Config(qualifiers = "w360dp-h740dp")
public class OrderScreenTest {
    /**
     * A counter shared across the class. Each test instance takes the next value, and a test can
     * take one more for a second user.
     */
    private static int lastPhone;

    private final OrderRoutes orders = BackendServer.start().area(OrderRoutes.class);
    /**
     * The prefix 7912 followed by seven zero-padded digits, so these phones never equal those of
     * BundlesStatusActivityTest, which start with 7911.
     */
    private final String phone = String.format("7912%07d", ++lastPhone);
    /**
     * Every controller built through open(). closeScreens destroys them all, and end() destroys
     * one early and drops it from this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The order screen that the helpers and checks read; it is replaced each time an order screen
     * is opened.
     */
    private SelectCrewActivity screen;
    /** The main screen that opened the order screen; it is in front again when the order screen closes. */
    private ActivityController<MainActivity> mainScreen;
    /**
     * Set by openCrewChoice, so that closeScreens takes the crew search setting and the picked
     * crew back out.
     */
    private boolean crewChoice;

    @Before
    public void signIn() {
        orders.setStepMillis(0);
        // The previous test's order is not followed any more, as after going back to the main screen.
        AppPreferences.clearOrderState();
        AppPreferences.getInstance().resetRestoredOrder();
        AppPreferences.clearOrderData();
        // Card and payment state live in AppServices for the whole run, so each test starts with
        // no bound card and no picked payment.
        AppServices.getInstance().setCardBound(false);
        AppServices.getInstance().clearSelectedPayment();
        ClientInfoRepository.getInstance().clearClientInfos();
        signIn(phone);
    }

    /** The user picks the city's taxi service and signs in; the user saved two addresses before. */
    private static void signIn(String phone) {
        // Each blockingAwait makes the group list and the service settings present before sign-in
        // starts.
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupManager.getInstance().selectGroupByKey("city-taxi");
        // The service's settings, which the app loads at its start: cash is taken.
        RemoteConfig.getInstance().loadCustomization().blockingAwait();
        // Fired with empty handlers: neither its result nor an error holds up sign-in or fails the
        // test.
        buttons.ButtonsState.getInstance().loadDraraRex().subscribe(types -> { }, error -> { });
        AuthManager auth = AuthManager.getInstance();
        // The second step uses the backend's SMS code for this phone; run() requires each step to
        // emit true.
        run(auth.signIn(phone, "Anna", null, "en", false));
        run(auth.signInWithDetails(phone, "Anna", AuthManagerTest.smsCode(phone), "en", true));
        // Stores the addresses at the backend for this phone; the main screen loads them during
        // its sync, which synced() waits for.
        StartApp.saveAddresses(phone);
    }

    /** The screens close, so that their polling stops; calls already sent land before the next test clears. */
    @After
    public void closeScreens() throws InterruptedException {
        // Pause, stop and destroy, in the order Android ends a screen.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (crewChoice) {
            setting("crew_search_enabled", null);
            AppPreferences.getInstance().clearCrew();
            buttons.ButtonsState.getInstance().reset();
        }
        Thread.sleep(500);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so the screen is destroyed
        // after the test.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * One sink takes both the value and the error, so a failure puts its Throwable where true is
     * expected and the assertion shows it. The Single must emit before subscribe returns; a later
     * emission leaves null, and the check fails.
     */
    static void run(Single<?> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        assertEquals(true, result.get());
    }

    /**
     * The same loop as in BundlesStatusActivityTest, with a 10 s wall-clock limit.
     */
    static void waitFor(BooleanSupplier condition) {
        BundlesStatusActivityTest.waitFor(condition, 10000);
    }

    /**
     * Matches substrings across all the texts StartApp collects from the activity, so "~144" also
     * matches a longer text that contains it.
     */
    private static boolean shows(Activity activity, String text) {
        return StartApp.texts(activity).stream().anyMatch(shown -> shown.contains(text));
    }

    /**
     * Formats a string resource of the order screen with its arguments, so the checks follow the
     * app's own wording.
     */
    private String text(int id, Object... args) {
        return screen.getString(id, args);
    }

    /** The main screen, once the user's accounts are in with their saved addresses. */
    private MainActivity openMain() {
        // Kept in mainScreen, so that orderOnMainAgain can bring this same main screen back to the
        // front.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return synced(mainScreen.get());
    }

    /** The main screen once its sync is done. */
    private static MainActivity synced(MainActivity main) {
        // The screen's sync signs the stored login in again, and the accounts it then loads start the crew-type
        // choice over (ClientInfoRepository.applyClientInfo).
        AtomicBoolean synced = new AtomicBoolean();
        // synced turns true only when the DraraRex check emits true; an error leaves it false, and
        // the wait times out.
        ClientDataLoader.getInstance().getDraraRexChecked().subscribe(synced::set, error -> { });
        // All three conditions must hold in the same pass of the loop.
        waitFor(() -> synced.get() && StartApp.savedAddressesLoaded() && !AuthManager.getInstance().isAuthorized());
        return main;
    }

    /** Types the stops and taps the order button; the checks, which run once the stops are priced, answer. */
    private static void orderOn(MainActivity main, String from, String to) {
        ((TextView) main.findViewById(R.id.main_from)).setText(from);
        ((TextView) main.findViewById(R.id.main_to)).setText(to);
        // The toast count before the tap, so that only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.main_order_button).performClick();
        // Waits for any outcome of the order button: a started screen, a new toast or a dialog
        // fragment. The started intent is only peeked, so the caller can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts
                || main.getSupportFragmentManager().getFragments().stream().anyMatch(DialogFragment.class::isInstance));
    }

    /** Taps a button of the order check's dialog that is open on the main screen. */
    private static void answerCheck(MainActivity main, String tag, int button) {
        // Throws if no fragment has the tag; callers ask only after orderOn has seen a dialog.
        DialogFragment check = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) check.getDialog()).getButton(button).performClick();
        // Runs the work that the answer queued, such as starting the order screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's account joins the bonus programme: money 800, 500 bonuses, up to 300 a ride in steps of 10. */
    private static void joinTheBonusProgramme() {
        // The terms and records go to the selected client's id, and fetchClientInfos loads them
        // back, so the main screen's checks see them.
        int id = ClientInfoRepository.getInstance().getSelectedClient().getId();
        ClientRoutes clients = BackendServer.start().area(ClientRoutes.class);
        clients.setTerms(id, "bonus_program", true);
        clients.setTerms(id, "bonus_limit", 300);
        clients.setTerms(id, "bonus_step", 10);
        clients.record(id, "PAYMENT", 800, "top-up");
        clients.record(id, "BONUS", 500, "a friend came");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
    }

    /** The order screen's footer: the price to pay and the struck-out one before a discount, if shown. */
    private String footerPrice() {
        View footer = screen.findViewById(R.id.universal_action_button);
        TextView oldPrice = footer.findViewById(R.id.footer_button_old_price);
        // E.g. "~4 instead of ~144" when 140 of 144 are paid with bonuses, or just "~144" when the
        // old price is hidden.
        return ((TextView) footer.findViewById(R.id.footer_button_text)).getText()
                + (oldPrice.getVisibility() == View.VISIBLE ? " instead of " + oldPrice.getText() : "");
    }

    /** The message of the order check's dialog that is open on the main screen. */
    private static String checkMessage(MainActivity main, String tag) {
        DialogFragment check = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Reads the dialog's standard message view.
        return ((TextView) check.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** On the main screen: the stops and the order button, which opens the order screen. */
    private void openOrderScreen() {
        MainActivity main = openMain();
        orderOn(main, "Lenina 1", "Mira 5");
        // getNextStartedActivity takes the intent off the queue, so a later call sees only what
        // started after it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCrewActivity.class.getName(), next.getComponent().getClassName());
        screen = open(SelectCrewActivity.class, next);
        // The order screen counts as open once it shows the ready text.
        waitFor(() -> shows(screen, text(R.string.order_content_ready)));
    }

    /** The order screen's footer orders the taxi. */
    private long order() {
        openOrderScreen();
        return confirmOrder();
    }

    /** Taps the order screen's footer, which sends the order. */
    private long confirmOrder() {
        // The last order id before the tap. The wait ends when the backend's last order for this
        // phone differs from it, and that new id is returned.
        long before = orders.lastOrder(phone);
        screen.findViewById(R.id.universal_action_button).performClick();
        waitFor(() -> orders.lastOrder(phone) != before);
        return orders.lastOrder(phone);
    }

    /** The server gives the order a crew; the screen shows it with the cancel and chat buttons. */
    private long orderWithCrew() {
        long id = order();
        orders.advance(id);
        // Requires both the assigned text and a shown chat button, so the crew controls are up
        // before the test goes on.
        waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)) && screen.findViewById(R.id.order_control_chat).isShown());
        return id;
    }

    /** The crew comes to the pickup and waits there. */
    private long orderWithCrewAtThePickup() {
        long id = orderWithCrew();
        // Two more advances bring the crew to the pickup.
        orders.advance(id);
        orders.advance(id);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_at_place)));
        return id;
    }

    /** Waits for a dialog of one of the types. */
    @SafeVarargs
    private DialogFragment dialog(Class<? extends DialogFragment>... types) {
        // Scans every fragment on each pass; if several match, the last one found is returned.
        AtomicReference<DialogFragment> found = new AtomicReference<>();
        waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                for (Class<? extends DialogFragment> type : types) {
                    if (type.isInstance(fragment)) found.set((DialogFragment) fragment);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Taps Cancel and confirms the dialog it opens: without a fee to pay the plain confirmation, with one the crew status dialog. */
    private void cancelAndConfirm() {
        screen.findViewById(R.id.order_control_cancel).performClick();
        // Either dialog can come, so both types are waited for and the one found is confirmed.
        DialogFragment confirmation = dialog(PenaltyDialog.class, CrewStatusDialog.class);
        ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anOrderIsPricedMadeAndFollowedThroughItsStates() {
        long id = order();
        // 100 for the car and 20 for each of the 2.2 km between the stops
        waitFor(() -> shows(screen, "~144"));
        // The order stays new until the backend is advanced.
        assertEquals("new", orders.state(id));

        orders.advance(id);
        // The first advance assigns a crew, whose car and plate must show; two more bring it to
        // the pickup.
        waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)) && shows(screen, "White Skoda Octavia A001BC"));
        orders.advance(id);
        orders.advance(id);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_at_place)));
    }

    @Test
    public void anOrderBeingSearchedShowsTheSearchAndNoFooterToOrderAgain() {
        long id = order();
        // While the order is searched, the footer that orders is hidden and no further order has
        // been made.
        waitFor(() -> shows(screen, text(R.string.order_content_searching)) && shown(R.id.order_control_cancel));
        assertFalse(shown(R.id.universal_action_button));
        assertEquals(id, orders.lastOrder(phone));
    }

    /** The order screen has closed: the main screen is in front again, and the stops typed there are ordered. */
    private long orderOnMainAgain(String from, String to) {
        // The order screen has to be finishing before the main screen comes back.
        waitFor(screen::isFinishing);
        // Pause, stop, start and resume bring the same main screen to the front again, and its
        // sync is waited for.
        MainActivity main = synced(mainScreen.pause().stop().start().resume().get());
        orderOn(main, from, to);
        screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> shows(screen, text(R.string.order_content_ready)));
        return confirmOrder();
    }

    @Test
    public void afterSoonerIsClosedTheSheetShowsTheCrewThatTakesTheOrderAndItsDestinationCanBeChanged() {
        long id = order();
        waitFor(() -> shows(screen, text(R.string.order_content_searching)) && shown(R.id.order_control_accelerate));
        // The panel for finding a crew sooner is opened and closed; the sheet must still follow
        // the order afterwards.
        screen.findViewById(R.id.order_control_accelerate).performClick();
        waitFor(() -> shown(R.id.acceleration_close));
        screen.findViewById(R.id.acceleration_close).performClick();
        orders.advance(id);
        // The crew's car and driver, the stops and the cost.
        waitFor(() -> shows(screen, "White Skoda Octavia") && shows(screen, "B: Mira 5")
                && shows(screen, text(R.string.order_content_cost, "144")) && shown(R.id.order_content_edit));
        screen.findViewById(R.id.order_content_edit).performClick();
        // Edit shows the pin for picking a new destination on the map.
        assertTrue(shown(R.id.map_position_pin));
    }

    @Test
    public void afterASearchedOrderIsCancelledBackLeavesForTheMainScreenToOrderOtherStops() {
        // A third saved address at the backend, Tverskaya 7, where the next order goes.
        BackendServer.start().area(ClientRoutes.class).saveAddress(phone, "Park", "Tverskaya 7", 55.8, 37.6);
        long id = order();
        waitFor(() -> shows(screen, text(R.string.order_content_searching)) && shown(R.id.order_control_cancel));
        // The user looks at finding a crew sooner, and closes it.
        screen.findViewById(R.id.order_control_accelerate).performClick();
        waitFor(() -> shown(R.id.acceleration_close));
        screen.findViewById(R.id.acceleration_close).performClick();
        cancelAndConfirm();
        ((AlertDialog) dialog(AbortedOrderDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back after the aborted notice finishes the order screen, and the main screen comes back.
        screen.onBackPressed();
        long next = orderOnMainAgain("Lenina 1", "Tverskaya 7");
        assertNotEquals(id, next);
        // The new order has a different id and costs 212 within 1, the price for the farther stop.
        assertEquals(212, orders.costOf(next), 1);
    }

    @Test
    public void afterAnOrderIsCancelledWhileItsCrewComesTheMainScreenOrdersAgain() {
        long id = orderWithCrew();
        cancelAndConfirm();
        ((AlertDialog) dialog(AbortedOrderDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.onBackPressed();
        long next = orderOnMainAgain("Lenina 1", "Mira 5");
        assertNotEquals(id, next);
        assertEquals("new", orders.state(next));
    }

    @Test
    public void beforeTheOrderIsMadeNothingCanBeCancelledOrHurried() {
        openOrderScreen();
        // Neither control is shown before an order exists.
        assertFalse(shown(R.id.order_control_cancel) || shown(R.id.order_control_accelerate));
    }

    @Test
    public void eachTripShowsItsOwnPriceBeforeItIsOrdered() {
        openOrderScreen();
        waitFor(() -> shows(screen, "~144"));
        // Back, then a new saved address, then a fresh main screen that has loaded three
        // favourites: the two saved at sign-in and the new one.
        screen.onBackPressed();
        BackendServer.start().area(ClientRoutes.class).saveAddress(phone, "Park", "Tverskaya 7", 55.8, 37.6);
        MainActivity main = openMain();
        waitFor(() -> ClientInfoRepository.getInstance().getFavourites().size() == 3);
        orderOn(main, "Lenina 1", "Tverskaya 7");
        screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
        // The first price must not carry over: ~144 is absent at once, then ~212 appears.
        assertFalse(shows(screen, "~144"));
        waitFor(() -> shows(screen, "~212"));
    }

    @Test
    public void theChatCarriesTheClientsMessageAndTheDriversReply() {
        orderWithCrew();
        screen.findViewById(R.id.order_control_chat).performClick();
        // The input is looked for only after its view exists and is shown.
        waitFor(() -> screen.findViewById(R.id.chat_input) != null && screen.findViewById(R.id.chat_input).isShown());
        ((TextView) screen.findViewById(R.id.chat_input)).setText("Hi");
        screen.findViewById(R.id.chat_send).performClick();
        // Both the sent message and the backend's reply show in the chat, each in the app's own
        // format.
        waitFor(() -> shows(screen, text(R.string.chat_from_me, "Hi")) && shows(screen, text(R.string.chat_from_driver, "OK, I read you.")));
    }

    @Test
    public void aConfirmedCancelAbortsTheOrder() {
        long id = orderWithCrew();
        cancelAndConfirm();
        dialog(AbortedOrderDialog.class);
        assertEquals("aborted", orders.state(id));
    }

    @Test
    public void cancellingOnceTheCrewIsThereWarnsOfTheFee() {
        long id = orderWithCrewAtThePickup();
        screen.findViewById(R.id.order_control_cancel).performClick();
        // With the crew at the pickup, cancel opens the crew status dialog, whose message starts
        // with the fee warning.
        DialogFragment fee = dialog(CrewStatusDialog.class);
        String message = ((TextView) fee.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(text(R.string.crew_status_dialog_msg)));
        ((AlertDialog) fee.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(AbortedOrderDialog.class);
        assertEquals("aborted", orders.state(id));
    }

    @Test
    public void aCancelThatTheServerRefusesShowsThatTheOrderCannotBeCancelled() {
        long id = orderWithCrew();
        // The backend refuses cancels until the finally block resets it, so a failing check does
        // not leave the refusal to later tests.
        orders.refuseCancel(true);
        try {
            cancelAndConfirm();
            TextView title = dialog(ThreeButtonDialog.class).getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals(text(R.string.dialog_about_unable_to_cancel_order_title), title.getText().toString());
        } finally {
            orders.refuseCancel(false);
        }
        // The refused cancel leaves the order in its crew_assigned state.
        assertEquals("crew_assigned", orders.state(id));
    }

    @Test
    public void theEndOfTheTripOpensTheFinishScreenAndItGoesBackToTheMainScreenToOrderAgain() {
        long id = orderWithCrew();
        // Four advances after the crew is assigned end the trip.
        for (int step = 0; step < 4; step++) {
            orders.advance(id);
        }
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each pass takes the next started intent off the queue, so earlier starts are skipped
        // until the finish screen turns up.
        waitFor(() -> {
            next.set(shadowOf(screen).getNextStartedActivity());
            return next.get() != null && FinishOrderActivity.class.getName().equals(next.get().getComponent().getClassName());
        });
        FinishOrderActivity finish = Robolectric.buildActivity(FinishOrderActivity.class, next.get()).setup().get();
        finish.findViewById(R.id.finish_order_done).performClick();
        // Done on the finish screen leads to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        // The order screen cleared what the start-up sync loaded; the main screen loads it again and offers the
        // crew types on its footer.
        ViewGroup types = openMain().findViewById(R.id.footer_buttons);
        waitFor(() -> types.getChildCount() > 0);
        assertTrue(types.getChildCount() > 0);
        // A new order can be made afterwards, and it is new at the backend.
        assertNotEquals(id, order());
        assertEquals("new", orders.state(orders.lastOrder(phone)));
    }

    @Test
    public void anOrderMadeWhileTheMainScreensSyncRunsIsShownWithItsPrice() {
        MainActivity main;
        // A slow network: the screen's sync, whose sign-in starts the crew-type choice over, is still at the
        // push registration when the user orders.
        synchronized (PushProvider.getInstance()) {
            // Everything up to the wait below runs while this test holds PushProvider's monitor,
            // which it keeps until at least 1 s of wall time after the order tap. Code of the sync
            // that locks that instance waits until the block ends.
            mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainScreen.get();
            ((TextView) main.findViewById(R.id.main_from)).setText("Lenina 1");
            ((TextView) main.findViewById(R.id.main_to)).setText("Mira 5");
            main.findViewById(R.id.main_order_button).performClick();
            long tapped = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > tapped);
        }
        // Once the monitor is released, the main screen starts the order screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
        // The order screen is open before the main screen's sync ends; the crew type and price
        // must still be there afterwards.
        synced(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppPreferences.getInstance().getSelectedCrewType());
        assertEquals("~144", footerPrice());
    }

    @Test
    public void aTapOnACurrentOrderFollowsItOnTheOrderScreen() {
        long id = orderWithCrew();
        CurrentOrdersActivity list = Robolectric.buildActivity(CurrentOrdersActivity.class).setup().get();
        // This local orders hides the field of the same name inside this test.
        ListView orders = list.findViewById(R.id.current_orders_list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        // The row is formatted from the destination and the backend's state name.
        assertEquals(text(R.string.current_orders_item, "Mira 5", "crew_assigned"), orders.getAdapter().getItem(0));
        shadowOf(orders).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectCrewActivity.class.getName(), next.getComponent().getClassName());
        screen = open(SelectCrewActivity.class, next);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)));
        // Opening from the list makes this order the current one.
        assertEquals(id, AppPreferences.getInstance().getCurrentOrder().getId());
    }

    @Test
    public void aCardAddedFromTheOrderScreenPaysTheOrder() {
        openOrderScreen();
        screen.findViewById(R.id.order_content_add_card).performClick();
        ShadowActivity.IntentForResult addCard = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), addCard.intent.getComponent().getClassName());
        assertEquals(421, addCard.requestCode);
        // Answering OK hides the add-card row and makes card the payment key.
        shadowOf(screen).receiveResult(addCard.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.order_content_add_card).getVisibility());
        assertEquals("card", AppPreferences.getInstance().getPaymentKey());
    }

    @Test
    public void afterALogOutTheNextUserOfTheRunIsOfferedToAddACard() throws InterruptedException {
        openOrderScreen();
        screen.findViewById(R.id.order_content_add_card).performClick();
        // A card is added first, so the log out has to clear it for the next user.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        screen.findViewById(R.id.user_info_log_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logOut = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CLEAR_USER_PROFILE_DIALOG_DIALOG_TAG");
        ((AlertDialog) logOut.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed log out leads to the initial screen.
        assertEquals(InitialActivity.class.getName(), StartApp.next(screen).getComponent().getClassName());

        // A second user in the same run, with the next phone number.
        signIn(String.format("7912%07d", ++lastPhone));
        openOrderScreen();
        // The add-card row is back for that user.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_content_add_card).getVisibility());
    }

    @Test
    public void aCardAddedStaysTheUsersWhenTheAppStartsAgainAndTheUserSignsInAgain() {
        openOrderScreen();
        screen.findViewById(R.id.order_content_add_card).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        AddCardActivity addCard = open(AddCardActivity.class, request);
        // The card screen is ready when its progress view is GONE.
        waitFor(() -> addCard.findViewById(R.id.wait_progress).getVisibility() == View.GONE);
        AddCardActivityTest.type(addCard, "4111 1111 1111 1111", "12/99", "123");
        TextView add = addCard.findViewById(R.id.add_card_button);
        add.performClick();
        // The first tap adds the card and the button's text turns to Done; the second tap closes
        // the screen with its result code.
        waitFor(() -> add.getText().toString().equals("Done"));
        add.performClick();
        shadowOf(screen).receiveResult(request, shadowOf(addCard).getResultCode(), new Intent());

        // The app starts again, with nothing of the card in memory, and the user signs in again: a new session.
        AppServices.getInstance().setCardBound(false);
        signIn(phone);
        openMain();
        // The bound card comes back after sign-in, before any order is made.
        waitFor(() -> AppServices.getInstance().isCardBound());
        long id = order();
        assertEquals(View.GONE, screen.findViewById(R.id.order_content_add_card).getVisibility());
        // The backend records the order as paid by card.
        assertTrue(orders.paidByCard(id));
    }

    @Test
    public void callOpensTheDialerOnTheCrewsPhone() {
        orderWithCrew();
        screen.findViewById(R.id.order_control_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is tel: followed by the current order's crew phone.
        assertEquals("tel:" + AppPreferences.getInstance().getCurrentOrder().getCrew().getPhone(), dial.getDataString());
    }

    @Test
    public void savedStopsPassTheOrderChecksAndOpenTheOrderScreen() {
        // A third saved address named Dacha, at Sadovaya.
        BackendServer.start().area(ClientRoutes.class).saveAddress(phone, "Dacha", "Sadovaya", 55.8, 37.7);
        MainActivity main = openMain();
        waitFor(() -> ClientInfoRepository.getInstance().getFavourites().size() == 3);
        // Saved names instead of streets make the check ask first.
        orderOn(main, "home", "Dacha");
        assertEquals(main.getString(R.string.order_check_non_strict_addresses_msg),
                checkMessage(main, "NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
        // Nothing starts until the question is answered.
        assertNull(shadowOf(main).getNextStartedActivity());

        DialogFragment question = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("NON_STRICT_ADDRESSES_CHECK_DIALOG_TAG");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectCrewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<String> stops = new ArrayList<>();
        // The stored stops after the answer, each given as its name and latitude.
        for (Address stop : AppPreferences.getInstance().getAddressList()) {
            stops.add(stop.getName() + " at " + stop.getLat());
        }
        // home resolves to Lenina 1 at 55.75, and Dacha to Sadovaya at 55.8.
        assertEquals("[Lenina 1 at 55.75, Sadovaya at 55.8]", stops.toString());
    }

    @Test
    public void aStopNotFoundOnTheMapOrNoPickupStopsTheOrder() {
        MainActivity main = openMain();
        // An unknown pickup is stopped by the strict check, and an empty pickup by the
        // empty-address check.
        orderOn(main, "Lenina 2", "");
        assertEquals(main.getString(R.string.order_check_strict_addresses_msg),
                checkMessage(main, "STRICT_ADDRESSES_CHECK_DIALOG_TAG"));
        orderOn(main, "", "Home");
        assertEquals(main.getString(R.string.order_check_empty_addresses_msg), checkMessage(main, "EMPTY_ADDRESSES_DIALOG_TAG"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anEntranceTypedWhenTheServiceAsksForOneGoesOnToTheOrderScreenOnThePickup() {
        // The finally block sets it back with null.
        setting("entrance_required", true);
        try {
            MainActivity main = openMain();
            orderOn(main, "Lenina 1", "Mira 5");
            assertEquals(main.getString(R.string.order_check_empty_entrance_msg),
                    checkMessage(main, "EMPTY_ENTRANCE_ERROR_DIALOG_TAG"));
            AlertDialog question = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("EMPTY_ENTRANCE_ERROR_DIALOG_TAG")).getDialog();
            // The dialog's custom area holds the entrance field as its first child.
            ViewGroup custom = question.findViewById(androidx.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText("3");
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SelectCrewActivity.class.getName(), next.getComponent().getClassName());
            screen = open(SelectCrewActivity.class, next);
            waitFor(() -> shows(screen, text(R.string.order_content_ready)));
            // The entrance 3 is saved on the pickup, the first stop.
            assertEquals("3", AppPreferences.getInstance().getAddressList().get(0).getEntrance());
        } finally {
            setting("entrance_required", null);
        }
    }

    @Test
    public void theBonusHintIsOfferedToAClientWithBonusesNotToOneWithMoneyOnly() {
        MainActivity main = openMain();
        // Money only, 300 and no bonuses: the order goes straight on to the order screen.
        int id = ClientInfoRepository.getInstance().getSelectedClient().getId();
        ClientRoutes clients = BackendServer.start().area(ClientRoutes.class);
        clients.setTerms(id, "bonus_program", true);
        clients.setTerms(id, "bonus_limit", 500);
        clients.record(id, "PAYMENT", 300, "top-up");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        orderOn(main, "Lenina 1", "Mira 5");
        assertEquals(SelectCrewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the money is spent and 80 bonuses are given, the same order stops at the bonus
        // hint.
        clients.record(id, "PAYMENT", -300, "paid");
        clients.record(id, "BONUS", 80, "a friend came");
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        orderOn(main, "Lenina 1", "Mira 5");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BONUS_HINT_DIALOG_TAG"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theBonusHintOffersThisTripsPriceUpToTheBonusLimitRoundedDownToTheStep() {
        // 100 for the car and 20 for each of the 11.65 km between the stops: 333
        BackendServer.start().area(ClientRoutes.class).saveAddress(phone, "Airport", "Polevaya 3", 55.8548, 37.61);
        MainActivity main = openMain();
        waitFor(() -> ClientInfoRepository.getInstance().getFavourites().size() == 3);
        joinTheBonusProgramme();
        orderOn(main, "Lenina 1", "Polevaya 3");
        // 333 is over the limit of 300, which is already a multiple of the step 10, so 300 is
        // offered.
        assertEquals("Pay 300.00 of this ride with your bonuses?", checkMessage(main, "BONUS_HINT_DIALOG_TAG"));
        // No still lets the order go on to the order screen.
        answerCheck(main, "BONUS_HINT_DIALOG_TAG", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SelectCrewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 144, less than the limit
        orderOn(main, "Lenina 1", "Mira 5");
        // 144 is under the limit, and rounding it down to the step of 10 gives 140.
        assertEquals("Pay 140.00 of this ride with your bonuses?", checkMessage(main, "BONUS_HINT_DIALOG_TAG"));
    }

    @Test
    public void yesToTheBonusHintPaysPartOfTheOrderWithBonusesAndNoPaysInFull() {
        MainActivity main = openMain();
        joinTheBonusProgramme();
        orderOn(main, "Lenina 1", "Mira 5");
        answerCheck(main, "BONUS_HINT_DIALOG_TAG", DialogInterface.BUTTON_NEGATIVE);
        screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
        // After no, the footer shows the full price.
        waitFor(() -> footerPrice().equals("~144"));
        screen.onBackPressed();

        main = openMain();
        orderOn(main, "Lenina 1", "Mira 5");
        answerCheck(main, "BONUS_HINT_DIALOG_TAG", DialogInterface.BUTTON_POSITIVE);
        screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
        // 140 of the 144 are paid with bonuses
        waitFor(() -> footerPrice().equals("~4 instead of ~144"));
        // The backend records 140 paid with bonuses; the balance then drops from 500 to 360.
        assertEquals(140, orders.bonusPaid(confirmOrder()), 0);
        ClientInfoRepositoryTest.run(ClientInfoRepository.getInstance().fetchClientInfos());
        assertEquals(360, ClientInfoRepository.getInstance().getSelectedClient().getBonusBalance(), 0);
    }

    @Test
    public void withTheServicesLimitOfOneOrderASecondIsRefused() {
        // The finally block sets it back with null.
        setting("max_orders_count", 1);
        try {
            order();
            MainActivity main = openMain();
            // The main screen has counted the one open order before the second is tried.
            waitFor(() -> AppPreferences.getInstance().getOrdersCount() == 1);
            orderOn(main, "Lenina 1", "Mira 5");
            // The second order is refused with the limit toast, and no screen starts.
            assertEquals(main.getString(R.string.orders_max_limit_warning), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            setting("max_orders_count", null);
        }
    }

    /** The heights a view was laid out at, from one height, passed through some between and ended at the other. */
    private static boolean animated(List<Integer> heights, int from, int to) {
        // Needs more than two heights, the last equal to to, and at least one that is neither from
        // nor to. E.g. [0, 150, 300] from 0 to 300 holds; [0, 300] does not, having only two
        // entries.
        return heights.size() > 2 && heights.get(heights.size() - 1) == to
                && heights.stream().anyMatch(height -> height != from && height != to);
    }

    @Test
    public void aCrewTypePickedInTheFootersAdditionalGroupIsPricedAndOrdered() {
        MainActivity main = openMain();
        ViewGroup row = main.findViewById(R.id.footer_buttons);
        ViewGroup group = main.findViewById(R.id.footer_additional_group);
        List<Integer> heights = new ArrayList<>();
        // Records the group's height at each layout change.
        group.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                heights.add(bottom - top));
        // The row's height is the height that the group grows to.
        int full = row.getHeight();
        assertEquals(View.GONE, group.getVisibility());
        try {
            // A tap on the picked type opens the others: the group grows, then its buttons fade in.
            assertTrue(row.getChildAt(0).isSelected());
            row.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The group grows from 0 through heights in between to the row's height, and ends at
            // full alpha.
            assertTrue(heights.toString(), animated(heights, 0, full));
            assertEquals(1f, group.getAlpha(), 0);
            TextView minivan = (TextView) group.getChildAt(0);
            assertEquals("Minivan", minivan.getText().toString());
            // The minivan is picked from the group.
            minivan.performClick();

            // A tap on it, picked now, closes them: the buttons fade out, then the group shrinks and is gone.
            heights.clear();
            // Tapping the picked minivan again closes the group.
            group.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(heights.toString(), animated(heights, full, 0));
            assertEquals(View.GONE, group.getVisibility());

            orderOn(main, "Lenina 1", "Mira 5");
            screen = open(SelectCrewActivity.class, shadowOf(main).getNextStartedActivity());
            waitFor(() -> shows(screen, text(R.string.order_content_ready)));
            // 200 for the minivan and 40 for each of the 2.2 km between the stops
            waitFor(() -> shows(screen, "~289"));
            screen.findViewById(R.id.universal_action_button).performClick();
            waitFor(() -> orders.lastOrder(phone) != 0);
            // The backend charges exactly 289.
            assertEquals(289, orders.costOf(orders.lastOrder(phone)), 0);
        } finally {
            // The crew button state is reset in finally, so the picked minivan does not carry into
            // later tests.
            buttons.ButtonsState.getInstance().reset();
        }
    }

    private boolean chatShown() {
        // False while no chat input exists, as before the chat is opened.
        return screen.findViewById(R.id.chat_input) != null && screen.findViewById(R.id.chat_input).isShown();
    }

    private void openChat() {
        screen.findViewById(R.id.order_control_chat).performClick();
        waitFor(this::chatShown);
    }

    @Test
    public void backClosesTheOpenChatFirstAndThenLeavesTheOrder() {
        orderWithCrew();
        openChat();
        // The first back closes the chat and keeps the screen; the second finishes it.
        screen.onBackPressed();
        waitFor(() -> !chatShown());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Leaving the screen does not drop the current order.
        assertNotNull("the order is still followed", AppPreferences.getInstance().getCurrentOrder());
    }

    @Test
    public void theOrdersButtonLeavesForTheCurrentOrders() {
        orderWithCrew();
        screen.findViewById(R.id.orders_clickable).performClick();
        // The orders button starts the list and finishes the order screen.
        assertEquals(CurrentOrdersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLostNetworkIsShownUntilItComesBack() {
        orderWithCrew();
        openChat();
        ConnectivityManager manager = screen.getSystemService(ConnectivityManager.class);
        // The active network info is kept so it can be set back later.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        Network network = ShadowNetwork.newInstance(1);
        // No active network and onLost for every callback make the screen toast and show the
        // chat's offline mark.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.chat_offline).isShown());

        // Restoring the info and calling onAvailable hides the offline mark.
        shadowOf(manager).setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.findViewById(R.id.chat_offline).isShown());
    }

    /** Drags the sheet by its handle, the distance down (or up when negative). */
    private void dragSheet(float distance) {
        View handle = screen.findViewById(R.id.draggable_container);
        long time = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves 16 ms apart, each covering a further tenth of the distance. For -400, y goes
        // -30, -70 and so on to -390, and the up comes at 200 ms at y -390.
        for (int step = 1; step <= 10; step++) {
            handle.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, 100, 10 + distance * step / 10, 0));
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        // Half a second of looper time lets the sheet come to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theSheetUnfoldsWhenDraggedUpAndFoldsWhenDraggedDown() {
        openOrderScreen();
        View sheet = screen.findViewById(R.id.select_crew_activity_main_container);
        View content = screen.findViewById(R.id.order_content_cost);
        // Walks up from the cost view to the OrderContentView that holds it; it throws if no
        // ancestor is one.
        while (!(content instanceof OrderContentView)) {
            content = (View) content.getParent();
        }
        // The sheet's height before dragging; after the two drags it must become smaller.
        int height = sheet.getHeight();
        // Dragging up 400 expands the content, and dragging down 400 collapses it.
        dragSheet(-400);
        assertTrue(((OrderContentView) content).isExpanded());
        dragSheet(400);
        assertTrue(((OrderContentView) content).isCollapsedState());
        waitFor(() -> sheet.getHeight() < height);
    }

    /** The service lets the client pick the crew: the order screen opens on the crews near the pickup. */
    private void openCrewChoice() {
        // Marks the test, so closeScreens undoes the crew search setting and the picked crew.
        crewChoice = true;
        setting("crew_search_enabled", true);
        MainActivity main = openMain();
        orderOn(main, "Lenina 1", "Mira 5");
        AtomicReference<Intent> next = new AtomicReference<>();
        // Polls until the main screen has started the next screen, taking its intent off the
        // queue.
        waitFor(() -> {
            next.set(shadowOf(main).getNextStartedActivity());
            return next.get() != null;
        });
        screen = open(SelectCrewActivity.class, next.get());
        waitFor(() -> shows(screen, text(R.string.order_content_choose_crew)));
    }

    /** Taps a crew of the list. */
    private TextView pickCrew(int index) {
        // Rows are TextViews inside crew_list_rows, indexed from 0.
        TextView row = (TextView) ((ViewGroup) screen.findViewById(R.id.crew_list_rows)).getChildAt(index);
        row.performClick();
        return row;
    }

    private static void setting(String key, Object value) {
        // Writes the backend's customization, then reloads RemoteConfig with blockingAwait, so the
        // app has the value when this returns.
        BackendServer.start().area(CustomizationRoutes.class).set(key, value);
        RemoteConfig.getInstance().loadCustomization().blockingAwait();
    }

    @Test
    public void aCrewChosenFromTheListTakesTheOrder() {
        openCrewChoice();
        TextView row = pickCrew(1);
        screen.findViewById(R.id.universal_action_button).performClick();
        waitFor(() -> orders.lastOrder(phone) != 0);
        // The row's text begins with the crew the backend records as chosen for the order,
        // followed by a comma.
        assertTrue(row.getText().toString().startsWith(orders.chosenCrew(orders.lastOrder(phone)) + ", "));
    }

    @Test
    public void aMinivanChosenFromTheListIsPricedAndOrderedAsAMinivan() {
        openCrewChoice();
        // The Minivans are the Camrys.
        ViewGroup rows = screen.findViewById(R.id.crew_list_rows);
        // Finds the first row of the car model named above; it throws past the last row if there
        // is none.
        int minivan = 0;
        while (!((TextView) rows.getChildAt(minivan)).getText().toString().startsWith("Black Toyota Camry")) {
            minivan++;
        }
        pickCrew(minivan);
        // 200 for the Minivan and 40 for each of the 2.2 km between the stops
        waitFor(() -> shows(screen, "~289"));
        // The order is charged 289, as the screen showed.
        assertEquals(289, orders.costOf(confirmOrder()), 0);
    }

    @Test
    public void anOrderWithAChosenCrewIsFollowedToTheFinishScreen() {
        openCrewChoice();
        pickCrew(1);
        long id = confirmOrder();
        orders.advance(id);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)));
        for (int step = 0; step < 4; step++) {
            orders.advance(id);
        }
        // Polls each started intent until one is the finish screen.
        waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && FinishOrderActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void anOrderAfterOneCancelledWhileItsChosenCrewWasAwaitedStartsNew() {
        openCrewChoice();
        pickCrew(1);
        screen.findViewById(R.id.universal_action_button).performClick();
        // The order has been sent once the cancel control shows.
        waitFor(() -> shown(R.id.order_control_cancel));
        long id = orders.lastOrder(phone);
        cancelAndConfirm();
        // The backend aborts it, and back leaves the screen.
        waitFor(() -> "aborted".equals(orders.state(id)));
        screen.onBackPressed();
        openCrewChoice();
        pickCrew(1);
        screen.findViewById(R.id.universal_action_button).performClick();
        // The next order, with the same crew picked, gets a new id.
        waitFor(() -> orders.lastOrder(phone) != id);
    }

    /** A touch of the order screen's map at a point. */
    private void touchMap(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go to the order screen's map touch layer, with equal down and event times.
        screen.findViewById(R.id.select_crew_activity_map_touchable_layer).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aDestinationPickedOnTheMapIsSavedOnceItsNewPriceIsConfirmed() {
        orderWithCrew();
        screen.findViewById(R.id.order_content_edit).performClick();
        // The pin shows, and then 2.5 s of wall time pass while the polls go on.
        View pin = screen.findViewById(R.id.map_position_pin);
        assertTrue(pin.isShown());
        // The user looks at the map while the order's polls go on.
        long looked = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > looked);
        // A drag from (180, 300) to (80, 100) moves the map; the pin's content description then
        // holds the picked address.
        touchMap(MotionEvent.ACTION_DOWN, 180, 300);
        touchMap(MotionEvent.ACTION_MOVE, 80, 100);
        touchMap(MotionEvent.ACTION_UP, 80, 100);
        String picked = String.valueOf(pin.getContentDescription());
        screen.findViewById(R.id.universal_action_button).performClick();
        // The new price has to be confirmed before the address is saved.
        AlertDialog confirmation = (AlertDialog) dialog(ConfirmationDialog.class).getDialog();
        assertEquals("The price changes from 144 to 120", ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sheet shows the picked address as stop B, with the new cost.
        waitFor(() -> shows(screen, "B: " + picked) && shows(screen, text(R.string.order_content_cost, "120")));
    }

    @Test
    public void aDeclinedPriceOfANewDestinationLeavesTheMapAndTheControlsAsTheyWere() {
        long id = orderWithCrew();
        MapView map = (MapView) screen.getSupportFragmentManager().findFragmentById(R.id.select_crew_activity_map_container);
        // The zoom before editing, which a declined price must leave unchanged.
        float zoom = map.getCurrentZoom();
        screen.findViewById(R.id.order_content_edit).performClick();
        touchMap(MotionEvent.ACTION_DOWN, 180, 300);
        touchMap(MotionEvent.ACTION_MOVE, 80, 100);
        touchMap(MotionEvent.ACTION_UP, 80, 100);
        screen.findViewById(R.id.universal_action_button).performClick();
        ((AlertDialog) dialog(ConfirmationDialog.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After no, the order's controls are back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.order_control_cancel) && shown(R.id.order_control_call) && shown(R.id.order_control_chat));
        assertEquals(zoom, map.getCurrentZoom(), 0);
        // The order is still followed.
        orders.advance(id);
        orders.advance(id);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_at_place)));
    }

    @Test
    public void aRoadEventReportedByALongPressOnTheMapOpensWhenItsMarkerIsTapped() {
        orderWithCrewAtThePickup();
        // A long press: a down, 1 s of looper time, then an up at (260, 300).
        touchMap(MotionEvent.ACTION_DOWN, 260, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touchMap(MotionEvent.ACTION_UP, 260, 300);
        ((AlertDialog) dialog(OrderDialogs.class).getDialog()).getListView().performItemClick(null, 2, 2);
        // Item 2 has been picked in the creation dialog; each pass taps the spot again until the
        // view dialog opens.
        waitFor(() -> {
            touchMap(MotionEvent.ACTION_DOWN, 260, 300);
            touchMap(MotionEvent.ACTION_UP, 260, 300);
            return screen.getSupportFragmentManager().findFragmentByTag("ROAD_EVENT_VIEW_DIALOG_TAG") != null;
        });
        TextView title = dialog(RoadEventDialog.class).getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // The title is entry 2 of road_event_types, the type picked.
        assertEquals(screen.getResources().getStringArray(R.array.road_event_types)[2], title.getText().toString());
    }

    private boolean shown(int id) {
        // Null when the id is not in the layout, so the result is false instead of an exception.
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void aClientAddsToThePriceOfAWaitingOrderToFindACrewSooner() {
        // The order's options, which the app loads at its start: few crews meet them.
        RequirementsManager.getInstance().loadRequirements().blockingAwait();
        long id = order();
        waitFor(() -> shown(R.id.order_control_accelerate));
        // Cast to long, so the expected message below prints the cost without decimals.
        long cost = (long) orders.costOf(id);

        // Closing the panel brings the order's controls back.
        screen.findViewById(R.id.order_control_accelerate).performClick();
        waitFor(() -> shown(R.id.acceleration_apply));
        screen.findViewById(R.id.acceleration_close).performClick();
        waitFor(() -> shown(R.id.order_control_cancel) && shown(R.id.order_control_accelerate));

        screen.findViewById(R.id.order_control_accelerate).performClick();
        waitFor(() -> shown(R.id.acceleration_apply));
        // One tap on add, then apply; the confirmation must show the old cost and that cost plus
        // 50.
        screen.findViewById(R.id.acceleration_add).performClick();
        screen.findViewById(R.id.acceleration_apply).performClick();
        AlertDialog confirmation = (AlertDialog) dialog(ConfirmationDialog.class).getDialog();
        assertEquals("The price changes from " + cost + " to " + (cost + 50),
                ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After yes, the backend's cost becomes cost + 50.
        waitFor(() -> orders.costOf(id) == cost + 50);
    }

    @Test
    public void theAdjustResizeModeLetsTheKeyboardResizeTheScreen() {
        openOrderScreen();
        // Pan is set first so the check shows resize replacing it; SOFT_INPUT_MASK_ADJUST keeps
        // only the adjust bits for the comparison.
        screen.setInputAdjustPan();
        screen.setInputAdjustResize();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                screen.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void anOrderPollThatTimesOutIsTriedAgainAndTheOrderIsStillFollowed() throws InterruptedException {
        long id = order();
        waitFor(() -> shows(screen, text(R.string.order_content_searching)));
        // A slow network: the order's polls time out (OkHttp's 10 s) while the server does not answer.
        synchronized (orders) {
            // The OrderRoutes monitor is held for 12 s, two more than that timeout, so at least
            // one poll times out. Afterwards an advance must still reach the screen.
            Thread.sleep(12000);
        }
        orders.advance(id);
        waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)));
    }

    @Test
    public void aTapOnAMarkerWithoutAnIdIsIgnoredWhileRoadEventsAreShown() {
        openOrderScreen();
        // A road event exists and is fetched into GpsSettings before the event below.
        BackendServer.start().area(BundleRoutes.class).reportRoadEvent("Accident", 55.75, 37.62);
        GpsSettings.getInstance().fetchRoadEvents().blockingGet();
        assertFalse(GpsSettings.getInstance().getRoadEvents().isEmpty());
        // The map hands on a marker that carries no id, such as a stop's.
        screen.selectOrderFromEvent(new OrderEvent(null, -1));
        // An event with a null id and -1 must open no road event view dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ROAD_EVENT_VIEW_DIALOG_TAG"));
    }

    /** Android ends a screen that has finished: its polls stop. */
    private void end(Activity finished) {
        // Finds the controller of the finished screen, destroys it and drops it from opened, so
        // closeScreens does not destroy it again; it returns right after the removal.
        for (ActivityController<?> controller : opened) {
            if (controller.get() == finished) {
                controller.pause().stop().destroy();
                opened.remove(controller);
                return;
            }
        }
    }

    @Test
    public void anOrderOpenedFromAMessageAndCancelledElsewhereGoesBackToTheOtherOrdersOnce() throws IOException, InterruptedException {
        // Two orders: the first screen is left with back, then the second order is made and its
        // screen is left too.
        long first = order();
        SelectCrewActivity firstScreen = screen;
        screen.onBackPressed();
        long second = orderOnMainAgain("Lenina 1", "Mira 5");
        end(firstScreen);
        screen.onBackPressed();
        waitFor(screen::isFinishing);
        end(screen);
        // One advance each gives both orders a crew before the list opens.
        orders.advance(first);
        orders.advance(second);
        CurrentOrdersActivity list = open(CurrentOrdersActivity.class, null);
        ListView rows = list.findViewById(R.id.current_orders_list);
        // The list must show both orders before its first row is tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        shadowOf(rows).performItemClick(0);
        // The app was opened from a message about the order.
        AppServices.getInstance().getLaunchInfo().setStartedByOrder(true);
        // The launch flag is set back in finally.
        try {
            screen = open(SelectCrewActivity.class, shadowOf(list).getNextStartedActivity());
            waitFor(() -> shows(screen, text(R.string.order_state_crew_assigned)) && shown(R.id.order_control_cancel));
            // The order is cancelled elsewhere, from another of the user's devices, while the screen follows it.
            while (shadowOf(screen).getNextStartedActivity() != null) {
                // What started before the order was cancelled is not counted.
            }
            // Cancels the current order directly through OrderApi, outside the screen.
            new OrderApi().cancel(AppPreferences.getInstance().getCurrentOrder().getId());
            // The screen runs one task at a time until it finishes, so what it started is what its end started.
            long end = System.currentTimeMillis() + 10000;
            // Runs one main-looper task at a time. When the looper is idle, the loop advances the
            // clock 50 ms and sleeps 20 ms of real time. It stops as soon as the screen is
            // finishing, so no later task runs.
            while (!screen.isFinishing()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                    Thread.sleep(20);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            // Counts the started intents that name the current orders list; there must be exactly
            // one.
            int started = 0;
            for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
                if (CurrentOrdersActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started++;
                }
            }
            assertEquals(1, started);
            // The two sides differ only when exactly one of the two orders is aborted.
            assertTrue("aborted".equals(orders.state(first)) != "aborted".equals(orders.state(second)));
        } finally {
            AppServices.getInstance().getLaunchInfo().setStartedByOrder(false);
        }
    }
}
