/*
 * Shows each dialog fragment over a real app screen under Robolectric, reads its texts and
 * buttons, clicks them and records listener calls in the screen's event list. show and click both
 * idle the main looper, so fragment transactions and click handlers have finished before the next
 * assertion. Some tests first start BackendServer and force-load the groups config, so that
 * InternetErrorDialog and BlacklistWarningDialog choose their buttons from the selected group. The
 * agreement test waits for its text to arrive from the server.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import backend.BackendServer;
import backend.VtmRoutes;
import vtm.VtmGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.view.activities.AgreementActivity;
import ru.zenrenix.taxophone.view.activities.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A screen of the app that also hears the client-not-registered dialog. */
    public static class Screen extends BaseActivity implements ClientNotRegisteredDialog.Listener {
        /**
         * Every listener in these tests appends here, so assertions compare the whole sequence of
         * calls as a string, for example "[retry, dismissed]".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onClose() {
            events.add("close");
        }
    }

    /**
     * JUnit creates a new instance of the class for each test method, so each test starts with a
     * fresh screen and an empty event list.
     */
    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

    private AlertDialog show(DialogFragment dialog, String tag) {
        dialog.show(screen.getSupportFragmentManager(), tag);
        // show only commits a fragment transaction. Idling the main looper runs that transaction,
        // so getDialog is no longer null when this method returns it.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only for fragments whose onCreateDialog builds an androidx AlertDialog.
        return (AlertDialog) dialog.getDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dismissal and any work posted by the handler run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutYesConfirmsAndClearsShowing() {
        LogOutConfirmDialog dialog = new LogOutConfirmDialog();
        dialog.setListener(() -> screen.events.add("logout"));
        AlertDialog shown = show(dialog, "CLEAR_USER_PROFILE_DIALOG_DIALOG_TAG");
        assertEquals("Log out of your profile?", text(shown, android.R.id.message));
        assertTrue(dialog.isShowing());
        assertEquals("Cancel", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A positive click fires the listener once and makes the fragment report that it is no
        // longer showing.
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[logout]", screen.events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addToBlacklistNoOnlyCloses() {
        AddToBlacklistDialog dialog = new AddToBlacklistDialog();
        dialog.setListener(() -> screen.events.add("blacklist"));
        AlertDialog shown = show(dialog, "ADD_TO_BLACKLIST");
        assertEquals("Add this driver to your blacklist?", text(shown, android.R.id.message));
        // The negative button only dismisses: no listener is called, and both the AlertDialog and
        // the fragment report that they are not showing.
        click(shown, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.events.isEmpty());
        assertFalse(shown.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cardDeleteYesConfirms() {
        CardDeleteConfirmDialog dialog = new CardDeleteConfirmDialog();
        dialog.setListener(() -> screen.events.add("delete"));
        AlertDialog shown = show(dialog, "CARD_DELETE");
        // Titles are read from appcompat's alertTitle view, and messages from
        // android.R.id.message.
        assertEquals("Confirmation", text(shown, androidx.appcompat.R.id.alertTitle));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[delete]", screen.events.toString());
    }

    @Test
    public void clientNotRegisteredOkReachesTheScreen() {
        // No listener is set here; the dialog reaches the screen because Screen implements its
        // Listener.
        AlertDialog shown = show(new ClientNotRegisteredDialog(), "CLIENT_NOT_REGISTERED_DIALOG_TAG");
        assertEquals("You are not registered as a client of this service.", text(shown, android.R.id.message));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[close]", screen.events.toString());
    }

    @Test
    public void unableToCancelConfirms() {
        UnableToCancelOrderDialog dialog = new UnableToCancelOrderDialog();
        dialog.setListener(() -> screen.events.add("confirm"));
        AlertDialog shown = show(dialog, "LAUNCH_TYPE_DIALOG_TAG");
        assertEquals("Unable to cancel the order", text(shown, androidx.appcompat.R.id.alertTitle));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[confirm]", screen.events.toString());
    }

    @Test
    public void threeButtonShowsTextButtonsAndRunsTheirListeners() {
        ThreeButtonDialog dialog = new ThreeButtonDialog();
        dialog.setTitle("Error");
        dialog.setMessage("Order failed");
        dialog.setPositiveText("Retry");
        dialog.setPositiveListener(() -> screen.events.add("retry"));
        dialog.setNegativeText("Close");
        dialog.setDismissListener(() -> screen.events.add("dismissed"));
        // With a null tag, the fragment can only be reached through the reference kept here.
        AlertDialog shown = show(dialog, null);
        // The positive text lands on the neutral button and the negative text on the positive
        // button, while the negative button is gone. A click on Retry runs the positive listener
        // and then the dismiss listener, in that order.
        Button retry = shown.getButton(DialogInterface.BUTTON_NEUTRAL);
        Button close = shown.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Retry", retry.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(shown, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[retry, dismissed]", screen.events.toString());
    }

    @Test
    public void orderCostChangedShowsTheNewCostAndAccepts() {
        OrderCostChangedDialog dialog = new OrderCostChangedDialog();
        // The message shows the cost with two decimals: 250.5 appears as 250.50.
        dialog.setCost(250.5);
        dialog.setListener(new OrderCostChangedDialog.Listener() {
            @Override
            public void onAccept() {
                screen.events.add("accept");
            }

            @Override
            public void onReject() {
                screen.events.add("reject");
            }
        });
        AlertDialog shown = show(dialog, "ORDER_COST_CHANGED_DIALOG_TAG");
        assertEquals("The cost of the order has changed: 250.50. Go on with the new cost?", text(shown, android.R.id.message));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[accept]", screen.events.toString());
        // After accepting, the fragment is removed from the manager, so its tag no longer finds
        // it.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("ORDER_COST_CHANGED_DIALOG_TAG"));
    }

    @Test
    public void internetErrorOffersTheCallOnlyWithTheGroupsOrderLine() {
        BackendServer.start();
        // Loads the config with force set and blocks until it completes, so selectGroupByKey can
        // find groups by their keys.
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupManager.getInstance().selectGroupByKey("north-taxi");
        AlertDialog shown = show(new InternetErrorDialog(), "INTERNET_CONNECTION_ERROR_DIALOG");
        assertEquals("No internet connection.", text(shown, android.R.id.message));
        // The selected group decides the Call button: it is hidden with north-taxi and shown with
        // city-taxi. The test name ties this to whether the group has an order line.
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Dismissed by hand, since no listener was set and no button is clicked.
        shown.dismiss();

        VtmGroupManager.getInstance().selectGroupByKey("city-taxi");
        InternetErrorDialog dialog = new InternetErrorDialog();
        dialog.setListener(new InternetErrorDialog.Listener() {
            @Override
            public void onCall() {
                screen.events.add("call");
            }

            @Override
            public void onRetry() {
                screen.events.add("retry");
            }
        });
        shown = show(dialog, "INTERNET_CONNECTION_ERROR_DIALOG");
        assertEquals("Call", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[call]", screen.events.toString());
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("INTERNET_CONNECTION_ERROR_DIALOG"));
    }

    @Test
    public void blacklistWarningOffersTheServiceOnlyWhereItRefusesTheClient() {
        // The phone is blacklisted in the server's VtmRoutes before the config is fetched, so the
        // loaded groups reflect it.
        BackendServer.start().area(VtmRoutes.class).blacklist("taxophone", "+74950000101");
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        BlacklistWarningDialog.Listener listener = new BlacklistWarningDialog.Listener() {
            @Override
            public void onClose() {
                screen.events.add("close");
            }

            @Override
            public void onExit() {
                screen.events.add("exit");
            }
        };
        VtmGroupManager.getInstance().selectGroupByKey("city-taxi");
        BlacklistWarningDialog dialog = new BlacklistWarningDialog();
        dialog.setListener(listener);
        AlertDialog shown = show(dialog, "BLACKLIST");
        assertEquals("This taxi service does not take orders from you.", text(shown, android.R.id.message));
        assertEquals("Write to the service", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(shown, DialogInterface.BUTTON_POSITIVE);

        VtmGroupManager.getInstance().selectGroupByKey("north-taxi");
        dialog = new BlacklistWarningDialog();
        dialog.setListener(listener);
        shown = show(dialog, "BLACKLIST_2");
        // With north-taxi, which per the test name does not refuse the client, the write button is
        // hidden.
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(shown, DialogInterface.BUTTON_NEGATIVE);
        // The positive click with city-taxi called onExit and the negative click with north-taxi
        // called onClose, giving [exit, close].
        assertEquals("[exit, close]", screen.events.toString());
    }

    @Test
    public void agreementLoadsFromTheServerAndNeedsTheBoxForAccept() throws Exception {
        BackendServer.start();
        AgreementDialog dialog = new AgreementDialog();
        dialog.setListener(new AgreementDialog.Listener() {
            @Override
            public void onCancel() {
                screen.events.add("cancel");
            }

            @Override
            public void onAgree() {
                screen.events.add("agree");
            }
        });
        dialog.show(screen.getSupportFragmentManager(), "AGREEMENT");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.requireView();
        View ok = root.findViewById(ru.zenrenix.taxophone.R.id.card_agreement_ok);
        // The agreement arrives from the server, and OK stays disabled until it does. The loop
        // polls up to 250 times 20 ms, about 5 s, idling the looper each time so the result is
        // delivered.
        for (int i = 0; i < 250 && !ok.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pressing OK before the agreement prompt has been clicked records nothing.
        ok.performClick();
        assertTrue(screen.events.isEmpty());
        root.findViewById(ru.zenrenix.taxophone.R.id.card_agreement_prompt).performClick();
        TextView link = root.findViewById(ru.zenrenix.taxophone.R.id.card_agreement_link);
        assertEquals("Card payment agreement", link.getText().toString());
        // A down and up touch pair fires the link, which starts AgreementActivity. Robolectric
        // records the intent rather than launching the activity.
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), opened.getComponent().getClassName());
        ok.performClick();
        assertEquals("[agree]", screen.events.toString());
        // Starting AgreementActivity from the recorded intent checks that the intent carries what
        // the activity needs to show the card-payment text.
        ViewGroup content = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get()
                .findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Card payments: the fare is held"));
    }
}
