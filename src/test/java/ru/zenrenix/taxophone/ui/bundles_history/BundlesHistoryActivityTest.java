/*
 * Tests the bundle history screen as a Robolectric activity against the test backend. A helper
 * signs a user in, runs a two-stop bundle through four server steps to its end, builds the screen
 * and waits until its list holds that single row. The tests then open the row's detail and check
 * the finished state and the back and cancel buttons. They open the bottom sheet with a tap or a
 * drag on its handle and step between the two orders. The helper fills the screen field, so every
 * test calls it first.
 */
package ru.zenrenix.taxophone.ui.bundles_history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.authdata.AuthStorage;
import backend.BackendServer;
import backend.BundleRoutes;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivityTest;

@RunWith(RobolectricTestRunner.class)
public class BundlesHistoryActivityTest {
    /**
     * Set by historyOfAFinishedBundle; text() and each test read it afterwards, so that helper
     * must run before them.
     */
    private BundlesHistoryActivity screen;

    /**
     * Gives null instead of throwing when the current layout has no view with the id, so a failed
     * check reports null as the actual value.
     */
    private String text(int id) {
        TextView view = screen.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    /** The user's finished bundle of two orders, listed alone on a new history screen; its id. */
    private long historyOfAFinishedBundle(String phone, String name, String from, String to) {
        // The account is saved before the bundle is opened for the same phone.
        BundleRoutes routes = BackendServer.start().area(BundleRoutes.class);
        AuthStorage.saveAccount(phone, name);
        // Opening with a from and a to stop gives a bundle of two orders, which the row label
        // checks as "2 orders".
        long bundle = routes.open(phone, from, to);
        // Four advances take a new bundle to its end; BundlesStatusActivityTest uses the same
        // count to bring up its finished notice.
        for (int step = 0; step < 4; step++) {
            routes.advance(bundle);
        }
        // The screen is built only after the bundle has ended, so the history it loads already
        // holds that bundle.
        screen = Robolectric.buildActivity(BundlesHistoryActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.bundles_history_list);
        // Polls for up to 15 s of wall time, the shared helper's default; the list must hold
        // exactly one row, not merely some.
        BundlesStatusActivityTest.waitFor(() -> list.getChildCount() == 1);
        return bundle;
    }

    @Test
    public void detailShowsAFinishedBundleAndGoesBackToTheList() {
        long bundle = historyOfAFinishedBundle("79220000001", "Boris", "5 Lesnaya St", "6 Sadovaya St");
        ViewGroup list = screen.findViewById(R.id.bundles_history_list);
        // The label joins the id and the order count, e.g. bundle 12 shows as "Bundle 12, 2
        // orders".
        assertEquals("Bundle " + bundle + ", 2 orders", ((TextView) list.getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        // Runs the main-thread work queued by the click, so the detail is filled before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Completed", text(R.id.bundle_state_status));
        assertEquals("Order 1 of 2", text(R.id.bundle_state_position));
        View back = screen.findViewById(R.id.back_history_button);
        // In history the back button is shown, while cancel is INVISIBLE: hidden, but still taking
        // its space, unlike GONE.
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cancel_button).getVisibility());
        assertEquals("Bundle history", ((TextView) back.findViewById(R.id.button_text)).getText().toString());

        View handle = screen.findViewById(R.id.draggable_container);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart make a tap; 300 ms of looper time then let
        // the sheet open before its address is read.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The sheet starts on order 1, so it shows the from stop.
        assertEquals("5 Lesnaya St", text(R.id.bundle_order_address));
        assertEquals("Passenger transport, 2 orders", text(R.id.bundle_order_bundle));

        // Moving to the next order shows the second order's address, the to stop.
        screen.findViewById(R.id.bundle_state_next).performClick();
        assertEquals("6 Sadovaya St", text(R.id.bundle_order_address));
        // Back is tapped twice with 300 ms of looper time between the taps; the detail is GONE
        // only after the second tap.
        back.findViewById(R.id.order_button_clickable_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        back.findViewById(R.id.order_button_clickable_back).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.bundles_history_detail).getVisibility());
    }

    /**
     * Sends one event at x 10 and the given y, with equal down and event times; a gesture is built
     * from several calls.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void aDragUpOnTheHandleAfterADragDownOpensTheSheetUnderTheFinger() {
        historyOfAFinishedBundle("79220000002", "Vera", "7 Lesnaya St", "8 Sadovaya St");
        ((ViewGroup) screen.findViewById(R.id.bundles_history_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View handle = screen.findViewById(R.id.draggable_container);
        View middle = screen.findViewById(R.id.middle_container);
        // A plain tap first opens the sheet, so the drags below start from an open sheet.
        touch(handle, MotionEvent.ACTION_DOWN, 10);
        touch(handle, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("7 Lesnaya St", text(R.id.bundle_order_address));

        // Dragged down all the way, the sheet closes.
        touch(handle, MotionEvent.ACTION_DOWN, 0);
        // The drag runs from 0 past 1000 px, further than the sheet can reach, and the release
        // comes after 50 ms of looper time at that point.
        touch(handle, MotionEvent.ACTION_MOVE, 50);
        touch(handle, MotionEvent.ACTION_MOVE, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(handle, MotionEvent.ACTION_UP, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, middle.getVisibility());

        // Dragged up again, it opens as far as the finger goes.
        touch(handle, MotionEvent.ACTION_DOWN, 500);
        // A drag up from 500 to 200 covers 300 px.
        touch(handle, MotionEvent.ACTION_MOVE, 450);
        touch(handle, MotionEvent.ACTION_MOVE, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Before the release, the middle part is already visible and as tall as the finger has
        // moved: 500 minus 200 gives the 300 checked.
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertEquals(300, middle.getHeight());
        touch(handle, MotionEvent.ACTION_UP, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the release, the sheet is open on the first order again.
        assertEquals("7 Lesnaya St", text(R.id.bundle_order_address));
    }
}
