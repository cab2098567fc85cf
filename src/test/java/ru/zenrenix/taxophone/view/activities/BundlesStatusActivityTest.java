/*
 * Drives the bundle status screen through its states against the test backend, whose BundleRoutes
 * open, advance and cancel bundles while the screen follows them. Before each test a group is
 * picked and a fresh phone signs in. RxJava's computation scheduler is swapped for a
 * TestScheduler, so work timed on it moves only when a test advances that clock. The screen loads
 * on other threads, so the tests wait with waitFor, which alternates idling the main looper with
 * real sleeps until a condition holds. Dialogs are found by their fragment tags and answered
 * through their buttons.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.auth.AuthManager;
import app.auth.AuthManagerTest;
import backend.BackendServer;
import backend.BundleRoutes;
import clientinfo.ClientInfoRepository;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import push.PushProvider;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.StartApp;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import settings.GpsSettings;
import transport.FamilyInviteSettings;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class BundlesStatusActivityTest {
    /**
     * A counter shared across the class. JUnit builds a new instance for each test, so each test
     * signs in with its own number.
     */
    private static int lastPhone;

    private final BundleRoutes routes = BackendServer.start().area(BundleRoutes.class);
    private final TestScheduler clock = new TestScheduler();
    /**
     * The prefix 7911 followed by seven zero-padded digits: the first test gets 79110000001, the
     * next 79110000002.
     */
    private final String phone = String.format("7911%07d", ++lastPhone);
    private BundlesStatusActivity screen;

    @Before
    public void signInWithGroup() {
        // From here on, anything scheduled on the computation scheduler waits for
        // clock.advanceTimeBy; resetRx restores the default after each test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // blockingAwait makes the group list present before a group is picked by its key.
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupManager.getInstance().selectGroupByKey("city-taxi");
        AuthManager auth = AuthManager.getInstance();
        // Sign-in takes two steps, the second with the SMS code the backend gives for this phone;
        // run() fails the test unless each step emits true.
        OrderScreenTest.run(auth.signIn(phone, "Anna", null, "en", false));
        OrderScreenTest.run(auth.signInWithDetails(phone, "Anna", AuthManagerTest.smsCode(phone), "en", true));
        // Clears the shared FamilyInviteSettings state, which the tests below read for the current
        // order and the order list.
        FamilyInviteSettings.getInstance().resetState();
    }

    @After
    public void resetRx() {
        // RxJavaPlugins is global, so without this reset the TestScheduler would stay installed
        // for whatever runs next in the same JVM.
        RxJavaPlugins.reset();
    }

    private void open() {
        screen = Robolectric.buildActivity(BundlesStatusActivity.class).setup().get();
    }

    /** The screen that the given one opens next, which must be the bundle screen. */
    private void openNext(Activity from) throws Exception {
        // StartApp.next gives the intent that the screen started. It must name the bundle screen,
        // and StartApp.open builds that screen from it.
        Intent next = StartApp.next(from);
        assertEquals(BundlesStatusActivity.class.getName(), next.getComponent().getClassName());
        screen = (BundlesStatusActivity) StartApp.open(next);
    }

    /**
     * Public, so the history and order screen tests wait with the same loop; the 15 s limit counts
     * wall time, not looper time.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    /** Lets the screen work until the condition holds; fails after the given time. */
    static void waitFor(BooleanSupplier condition, long millis) {
        // Each pass checks the condition first, so one that already holds costs nothing. Otherwise
        // the pass runs 50 ms of looper time and sleeps 20 ms of real time, giving other threads
        // time to post to the main looper. The test fails with "timed out" once the wall clock
        // passes the end.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Gives other threads 200 ms of real time to post their results, then runs whatever is due on
     * the main looper.
     */
    private static void settle() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        TextView view = screen.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    /**
     * The ids name compound button views; the tap target is the clickable child inside each one.
     */
    private View button(int id) {
        return screen.findViewById(id).findViewById(R.id.order_button_clickable_back);
    }

    private void tap(View view) {
        tap(view, 10, 10);
    }

    /**
     * A down and an up at one point 50 ms apart, then 300 ms of looper time for what the tap
     * starts.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Waits for the fragment with the tag, then idles so its dialog is created, and casts that
     * dialog to AlertDialog; a dialog of another class throws a ClassCastException.
     */
    private AlertDialog dialog(String tag) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void showsTheOrdersAndTheirStatesAndSwitchesBetweenThem() {
        // Two stops make a bundle of two orders; one advance moves it from looking for a crew to
        // the crew on its way.
        long bundle = routes.open(phone, "1 Lenina St", "2 Pushkina St");
        open();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        assertEquals("Order 1 of 2", text(R.id.bundle_state_position));

        routes.advance(bundle);
        waitFor(() -> "The crew is on its way".equals(text(R.id.bundle_state_status)));

        // The tap on the handle opens the sheet, so the order's address and crew can be read.
        tap(screen.findViewById(R.id.draggable_container));
        assertEquals("1 Lenina St", text(R.id.bundle_order_address));
        assertTrue(text(R.id.bundle_order_crew).startsWith("Driver "));

        // Next switches to order 2 and also makes it the current order in FamilyInviteSettings, as
        // the last check shows.
        screen.findViewById(R.id.bundle_state_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Order 2 of 2", text(R.id.bundle_state_position));
        assertEquals("2 Pushkina St", text(R.id.bundle_order_address));
        assertEquals("2 Pushkina St", FamilyInviteSettings.getInstance().getCurrentOrder().getAddress());
    }

    @Test
    public void aRunningBundleOpensFromTheLauncherAndAgainFromTheOrdersList() throws Exception {
        long bundle = routes.open(phone, "14 Lesnaya St", "15 Lesnaya St");
        // The app's launch intent starts the chain: each StartApp.next follows the screen that was
        // started, and the first row of the city list and of the group list is tapped.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity cities = StartApp.open(StartApp.next(StartApp.open(launcher)));
        StartApp.tapItem(cities, R.id.select_list, 0);
        Activity groups = StartApp.open(StartApp.next(cities));
        StartApp.tapItem(groups, R.id.select_list, 0);
        Activity main = StartApp.open(StartApp.next(groups));
        assertEquals(MainActivity.class, main.getClass());
        openNext(main);
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        // The orders counter shows the bundle's two orders.
        assertEquals("2", text(R.id.orders_count));

        screen.findViewById(R.id.orders_clickable).performClick();
        Activity orders = StartApp.open(StartApp.next(screen));
        assertEquals(CurrentOrdersActivity.class, orders.getClass());
        ListView list = orders.findViewById(R.id.current_orders_list);
        // The current orders list shows the whole bundle as a single row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Bundle " + bundle + ", 2 orders", list.getAdapter().getItem(0));
        StartApp.tapItem(orders, R.id.current_orders_list, 0);
        openNext(orders);
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        assertEquals("Order 1 of 2", text(R.id.bundle_state_position));
    }

    @Test
    public void cancelAsksThenCancelsAtTheServerAndGoesToTheMainScreen() {
        // With a single stop the bundle has one order.
        long bundle = routes.open(phone, "3 Gagarina St");
        open();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));

        button(R.id.cancel_button).performClick();
        // Only the positive answer sends the cancel; the server then logs it with the bundle id
        // and the phone.
        dialog("CANCEL_BUNDLE_CONFIRMATION_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> screen.isFinishing());
        assertTrue(BackendServer.start().log().contains("bundle " + bundle + " canceled by " + phone));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverCallIsRequestedAndTheButtonComesBackAfterItsDelay() {
        long bundle = routes.open(phone, "4 Mira Ave");
        // One advance first: the driver call button is only expected once the bundle has been
        // advanced.
        routes.advance(bundle);
        open();
        waitFor(() -> screen.findViewById(R.id.driver_call_button) != null
                && screen.findViewById(R.id.driver_call_button).getVisibility() == View.VISIBLE);

        button(R.id.driver_call_button).performClick();
        // The request is answered with a toast and the server logs it against this phone; the
        // button then stays disabled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.select_crew_activity_call_request_send), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.start().log().stream().anyMatch(line -> line.startsWith("call request: driver") && line.endsWith(phone)));
        assertFalse(button(R.id.driver_call_button).isEnabled());

        // Only this advance of the test clock lets the button come back; real waiting alone does
        // not move the TestScheduler.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(() -> button(R.id.driver_call_button).isEnabled());
    }

    @Test
    public void unavailableServiceShowsItsNoticeAndClosesTheScreen() {
        // The north-taxi group replaces the city-taxi one picked in the setup, and the screen
        // answers with its not-available notice.
        VtmGroupManager.getInstance().selectGroupByKey("north-taxi");
        open();
        dialog("TRANSPORT_NOT_AVAILABLE_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelOfAStartedBundleShowsTheError() {
        long bundle = routes.open(phone, "7 Lesnaya St");
        // Three advances bring the bundle to "On the way". A cancel confirmed then brings the
        // error dialog, and the screen stays open.
        routes.advance(bundle);
        routes.advance(bundle);
        routes.advance(bundle);
        open();
        waitFor(() -> "On the way".equals(text(R.id.bundle_state_status)));

        button(R.id.cancel_button).performClick();
        dialog("CANCEL_BUNDLE_CONFIRMATION_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("CANCEL_BUNDLE_ERROR_DIALOG_TAG");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void finishedBundleShowsItsNoticeThenTheMainScreen() {
        long bundle = routes.open(phone, "8 Lesnaya St");
        open();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        // Four advances end the bundle while the screen follows it.
        for (int step = 0; step < 4; step++) {
            routes.advance(bundle);
        }
        dialog("BUNDLE_FINISHED_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bundleCanceledByTheOperatorShowsItsNoticeThenTheMainScreen() {
        long bundle = routes.open(phone, "16 Lesnaya St");
        open();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        routes.cancelByOperator(bundle);
        dialog("BUNDLE_CANCELED_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        // An operator's cancel shows only the canceled notice, never the finished one.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("BUNDLE_FINISHED_DIALOG_TAG"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bundleCanceledWhileTheScreenIsAwayShowsItsNoticeOnReturn() {
        long bundle = routes.open(phone, "17 Lesnaya St");
        // The controller is kept so that the same screen can be stopped and resumed.
        ActivityController<BundlesStatusActivity> controller = Robolectric.buildActivity(BundlesStatusActivity.class).setup();
        screen = controller.get();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        // Paused, stopped and with its state saved, as when the user leaves the screen.
        controller.pause().stop().saveInstanceState(new Bundle());
        routes.cancelByOperator(bundle);
        // Waits until the shared order state marks every order canceled, then settles, so the
        // cancel is known before the screen comes back.
        waitFor(() -> FamilyInviteSettings.getInstance().getOrders().stream().allMatch(order -> order.isCanceled()));
        settle();

        // On start and resume, the screen has to pick up the cancel it missed and show the notice.
        controller.start().resume();
        dialog("BUNDLE_CANCELED_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushJumpsToTheOrderOfAnotherBundle() {
        routes.open(phone, "9 Lesnaya St");
        // The second bundle has two orders. The screen first shows the first bundle, which has
        // one.
        long second = routes.open(phone, "10 Lesnaya St", "11 Lesnaya St");
        ActivityController<BundlesStatusActivity> controller = Robolectric.buildActivity(BundlesStatusActivity.class).setup();
        screen = controller.get();
        waitFor(() -> "Looking for a crew".equals(text(R.id.bundle_state_status)));
        assertEquals("Order 1 of 1", text(R.id.bundle_state_position));

        // The push ids are set before the new intent is delivered; with order id second + 2, the
        // screen must switch to order 2 of 2 of the second bundle.
        PushProvider.getInstance().setBundleId(String.valueOf(second));
        PushProvider.getInstance().setOrderId(String.valueOf(second + 2));
        controller.newIntent(new Intent(screen, BundlesStatusActivity.class));
        waitFor(() -> "Order 2 of 2".equals(text(R.id.bundle_state_position)));
        assertEquals("11 Lesnaya St", FamilyInviteSettings.getInstance().getCurrentOrder().getAddress());
    }

    @Test
    public void roadEventOfAnotherUserShowsAndOneReportedOnTheMapOpensWhenItsMarkerIsTapped() throws Exception {
        // Client info is cleared, so the main screen loads the user's accounts anew.
        ClientInfoRepository.getInstance().clearClientInfos();
        StartApp.saveAddresses(phone);
        // The event is reported at 55.75, 37.62 before the bundle opens; the screen must fetch it
        // into GpsSettings.
        routes.reportRoadEvent("Accident", 55.75, 37.62);
        routes.open(phone, "12 Lesnaya St");
        // The main screen loads the user's accounts, which ends the fresh sign-in, and opens the running bundle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(StartApp::savedAddressesLoaded);
        openNext(main);
        waitFor(() -> GpsSettings.getInstance().getRoadEvents().stream().anyMatch(event -> "Accident".equals(event.getType())));
        settle();
        View layer = screen.findViewById(R.id.map_touchable_layer);
        float x = layer.getWidth() / 2f + 80;
        float y = layer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down, then 1 s of looper time, then an up with an event time 1000 ms after the down
        // make a long press, which opens the road event creation dialog.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Item 2 of that list is picked; the check below compares the viewed title with entry 2 of
        // road_event_types.
        dialog("ROAD_EVENT_CREATION_DIALOG_TAG").getListView().performItemClick(null, 2, 2);

        // Each pass taps the same point again, since the new marker may not be on the map at the
        // first tap; the loop ends once the view dialog is there.
        waitFor(() -> {
            tap(layer, x, y);
            return screen.getSupportFragmentManager().findFragmentByTag("ROAD_EVENT_VIEW_DIALOG_TAG") != null;
        });
        String reported = screen.getResources().getStringArray(R.array.road_event_types)[2];
        TextView title = dialog("ROAD_EVENT_VIEW_DIALOG_TAG").findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(reported, title.getText().toString());
    }

    @Test
    public void lostConnectionShowsItsErrorUntilTheConnectionComesBack() {
        routes.open(phone, "13 Lesnaya St");
        open();
        ConnectivityManager manager = screen.getSystemService(ConnectivityManager.class);
        // Every registered network callback is told the network is lost, which must bring the
        // connection error dialog; onAvailable to the same callbacks must remove it.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        dialog("INTERNET_CONNECTION_ERROR_DIALOG");
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // Idling lets the dialog's dismissal run before the tag is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("INTERNET_CONNECTION_ERROR_DIALOG"));
    }
}
