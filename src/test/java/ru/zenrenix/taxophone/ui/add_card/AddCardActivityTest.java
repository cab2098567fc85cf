/*
 * Tests the card-binding screen against the backend's payment routes. Each test opens the screen
 * through open, which waits until the progress view is gone. It then types the card fields and
 * taps the add button or leaves. The gate field is set before each test and reads what the server
 * recorded per phone: the masked cards bound and the binding statuses. The three cases are a card
 * the gate accepts, one it refuses, and no signed-in client.
 */
package ru.zenrenix.taxophone.ui.add_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.auth.AuthManagerTest;
import backend.BackendServer;
import backend.PaymentRoutes;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {
    /**
     * Payment area of the backend, fetched anew before each test.
     */
    private PaymentRoutes gate;

    @Before
    public void startServer() {
        gate = BackendServer.start().area(PaymentRoutes.class);
    }

    @Test
    public void typedCardIsBoundAtTheGateAndTheScreenReportsSuccess() throws Exception {
        AuthManagerTest.signIn("79990000421", "Anna");
        AddCardActivity activity = open();
        Button add = activity.findViewById(R.id.add_card_button);
        // With number and expiry filled in, the CVC length alone decides the button: two digits
        // keep it off and three turn it on.
        type(activity, "4111 1111 1111 1111", "12/99", "12");
        assertFalse(add.isEnabled());
        type(activity, "4111 1111 1111 1111", "12/99", "123");
        assertTrue(add.isEnabled());

        add.performClick();
        // Binding completes asynchronously; success relabels the button Done, and a second tap on
        // it then finishes the screen with RESULT_OK.
        waitFor(() -> add.getText().toString().equals("Done"));
        // cards lists each bound card in masked form with only its last four digits.
        assertEquals(List.of("•••• 1111"), gate.cards("79990000421"));
        assertEquals("Card •••• 1111 is added", text(activity, com.google.android.material.R.id.snackbar_text));
        // After success the number field stays disabled, so the bound card cannot be edited.
        assertFalse(activity.findViewById(R.id.card_number).isEnabled());

        add.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedCardCanBeTypedAgainAndLeavingCancelsTheBinding() throws Exception {
        AuthManagerTest.signIn("79990000422", "Anna");
        AddCardActivity activity = open();
        // This number differs from the accepted one only in its last digit. The gate refuses it,
        // and the screen re-enables the number field, which marks the end of the failed request.
        type(activity, "4111 1111 1111 1112", "12/99", "123");
        activity.findViewById(R.id.add_card_button).performClick();
        waitFor(() -> activity.findViewById(R.id.card_number).isEnabled());
        assertEquals("The card number is not valid", text(activity, com.google.android.material.R.id.snackbar_text));
        assertEquals(List.of(), gate.cards("79990000422"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The status is polled rather than checked once, since the cancellation may be recorded
        // after the screen has finished.
        waitFor(() -> gate.statuses("79990000422").equals(List.of("cancelled")));
    }

    @Test
    public void withoutAClientTheGateOpensNoBindingAndTheScreenSaysSo() throws Exception {
        // No sign-in here, so the gate answers 400. The screen shows the error view and the
        // snackbar and keeps the number field disabled.
        AddCardActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals("The payment gate refused the request (400)", text(activity, com.google.android.material.R.id.snackbar_text));
        assertFalse(activity.findViewById(R.id.card_number).isEnabled());
    }

    /**
     * setup takes the activity through create, start and resume. The wait for a GONE progress view
     * covers both outcomes of the opening request, success and error.
     */
    private static AddCardActivity open() throws Exception {
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.wait_progress).getVisibility() == View.GONE);
        return activity;
    }

    public static void type(Activity activity, String number, String expiry, String cvc) {
        ((TextView) activity.findViewById(R.id.card_number)).setText(number);
        ((TextView) activity.findViewById(R.id.card_expiry)).setText(expiry);
        ((TextView) activity.findViewById(R.id.card_cvc)).setText(cvc);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls every 10 ms and fails with "timed out" after 5 s, unlike a wait that returns silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // idle runs only the main-looper tasks already due and does not advance the clock;
            // replies posted from background threads are picked up on a later pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
