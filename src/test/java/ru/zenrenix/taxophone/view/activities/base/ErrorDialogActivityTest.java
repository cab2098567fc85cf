/*
 * Drives BaseActivity's error, notice and navigation helpers under Robolectric and checks what
 * each helper puts on screen. For each one it looks at the dialog fragment found under its tag,
 * the message text and buttons, the listener callbacks the buttons fire, and the activities
 * started or the finishing state after a click. Each test gets a fresh activity from the field
 * initializer. Fragment transactions and clicks only take effect once the main looper is idled, so
 * every lookup and click goes through idle(). Tests that read the selected group's data first
 * start the backend stub and load groups through VtmGroupManager.
 */
package ru.zenrenix.taxophone.view.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import dialogs.AttributeValueErrorDialog;
import dialogs.CityOfferDialog;
import dialogs.NetworkErrorDialog;
import exceptions.WrongAuthException;
import ru.zenrenix.taxophone.ui.auth.AuthActivity;
import ru.zenrenix.taxophone.view.activities.BaseActivity;
import ru.zenrenix.taxophone.view.activities.ExitActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import vtm.VtmGroupManager;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with its own created, started
     * and resumed activity and an empty fragment manager.
     */
    private final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    /**
     * Listener stubs append one word per callback, and tests compare the list's toString, so this
     * checks both which callbacks ran and their order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Runs the tasks queued on the paused main looper, which is where committed fragment
     * transactions, dialog shows and dismissals actually happen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog that was just requested is attached. Returns null when no fragment
     * has the tag, which tests use to assert that a dialog was not shown or has gone.
     */
    private AlertDialog shown(String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the body of a standard AlertDialog from the platform's message view, so it only
        // works on dialogs built with a message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        // The idle after the click lets the dismissal, and any activity start or finish the button
        // triggers, run before the test asserts.
        dialog.getButton(which).performClick();
        idle();
    }

    private void loadGroups(String activeGroup) {
        // The group list comes from the backend stub, so the stub must run before the blocking
        // fetch. Selecting by key then sets the group whose data the dialogs read.
        BackendServer.start();
        VtmGroupManager.getInstance().fetchVtmGroupInfo(true).blockingAwait();
        VtmGroupManager.getInstance().selectGroupByKey(activeGroup);
    }

    @Test
    public void noInternetShowsOnceAndItsCallDialsTheAppsLineAndCloses() {
        loadGroups("city-taxi");
        screen.showInternetConnectionErrorDialog();
        AlertDialog dialog = shown("INTERNET_CONNECTION_ERROR_DIALOG");
        assertEquals("No internet connection.", message(dialog));
        // A second request while the first dialog is showing must not add another fragment, so the
        // manager still holds exactly one.
        screen.showInternetConnectionErrorDialog();
        idle();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button must launch a dial intent and also finish the screen.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+78000000100", dial.getData().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noInternetRetryClosesAndTheDialogMayShowAgainOnlyAfterTheDelay() {
        loadGroups("north-taxi");
        screen.showInternetConnectionErrorDialog();
        AlertDialog dialog = shown("INTERNET_CONNECTION_ERROR_DIALOG");
        // With the "north-taxi" group selected, the positive button is hidden, unlike under
        // "city-taxi" in the previous test.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertNull(shown("INTERNET_CONNECTION_ERROR_DIALOG"));

        // Right after the dialog was closed, a new request is dropped. Only after 750 ms of
        // main-looper time does the same request show the dialog again.
        screen.showInternetConnectionErrorDialog();
        assertNull(shown("INTERNET_CONNECTION_ERROR_DIALOG"));
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        screen.showInternetConnectionErrorDialog();
        assertTrue(shown("INTERNET_CONNECTION_ERROR_DIALOG").isShowing());
    }

    @Test
    public void wrongAuthShowsOnceAndLeadsBackToSignIn() {
        // handleError returns true for a plain IOException and false for WrongAuthException, which
        // it answers with the sign-in dialog. The second wrong-auth error adds no second dialog.
        assertTrue(screen.handleError(new IOException("timeout")));
        assertFalse(screen.handleError(new WrongAuthException()));
        assertFalse(screen.handleError(new WrongAuthException()));
        AlertDialog dialog = shown("WRONG_AUTH_DIALOG_TAG");
        assertEquals("Your sign-in is no longer valid. Please sign in again.", message(dialog));
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AuthActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkErrorOffersSettingsAndTheAppsLine() {
        loadGroups("city-taxi");
        screen.showNetworkErrorDialog(new NetworkErrorDialog.Listener() {
            @Override
            public void onRetry() {
                events.add("retry");
            }

            @Override
            public void onSettings() {
                events.add("settings");
            }

            @Override
            public void onCall() {
                events.add("call");
            }
        });
        AlertDialog dialog = shown("NETWORK_ERROR_DIALOG_TAG");
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Call", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Only the neutral button is clicked, so only onSettings may run and the other two
        // listener methods stay uncalled.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[settings]", events.toString());
    }

    @Test
    public void mobileAppNotAllowedFinishesTheScreenWhenClosed() {
        screen.showMobileAppNotAllowedDialog();
        AlertDialog dialog = shown("MOBILE_APP_NOT_ALLOWED_DIALOG_TAG");
        assertEquals("Ordering from the mobile app is not allowed for your account.", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deprecatedVersionAndCityOfferReportTheirButtons() {
        // The update callback fires from the positive button and the offer's negative button maps
        // to onDecline, which gives the two words in this order.
        screen.showDeprecatedVersionDialog(() -> events.add("update"));
        click(shown("DEPRECATED_VERSION_DIALOG_TAG"), DialogInterface.BUTTON_POSITIVE);
        screen.showCityOfferDialog(new CityOfferDialog.Listener() {
            @Override
            public void onAccept() {
                events.add("accept");
            }

            @Override
            public void onDecline() {
                events.add("decline");
            }
        });
        AlertDialog offer = shown("CITY_OFFER_DIALOG_TAG");
        assertEquals("Would you like to choose your city to see its taxi services?", message(offer));
        click(offer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[update, decline]", events.toString());
    }

    @Test
    public void attributeValueErrorShowsItsMessageAndAllowsRetryOnlyWhenRetryable() {
        AttributeValueErrorDialog.Listener listener = new AttributeValueErrorDialog.Listener() {
            @Override
            public void onRetry() {
                events.add("retry");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        };
        // The first flag after the message is false here, which leaves the positive button
        // disabled. The second call passes a null message, so the dialog falls back to a default
        // text, and with that flag true its positive button reaches onRetry.
        screen.showAttributeValueErrorDialog("Too many passengers", false, true, listener);
        AlertDialog dialog = shown("ATTRIBUTE_VALUE_ERROR_DIALOG_TAG");
        assertEquals("Too many passengers", message(dialog));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        screen.showAttributeValueErrorDialog(null, true, true, listener);
        dialog = shown("ATTRIBUTE_VALUE_ERROR_DIALOG_TAG");
        assertEquals("The value of this order option is not accepted.", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[close, retry]", events.toString());
    }

    @Test
    public void clientNotRegisteredAndUnableToCancelShowTheirTextAndClose() {
        screen.showClientNotRegisteredDialog();
        AlertDialog dialog = shown("CLIENT_NOT_REGISTERED_DIALOG_TAG");
        assertEquals("You are not registered as a client of this service.", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        screen.showUnableToCancelOrderDialog();
        idle();
        // The previous click dismissed the not-registered dialog, so the manager's only fragment
        // is the unable-to-cancel dialog and index 0 finds it without its tag.
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        dialog = (AlertDialog) fragment.getDialog();
        assertEquals("The order can no longer be cancelled.", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void queuedDialogsAreAddedOnResumeInOrder() {
        // The activity is paused before the fragments are queued, so addPendingFragment must hold
        // them back until resume adds them in queue order.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup().pause();
        DialogFragment first = new DialogFragment();
        DialogFragment second = new DialogFragment();
        controller.get().addPendingFragment(first);
        controller.get().addPendingFragment(second);
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        controller.resume();
        idle();
        assertEquals(List.of(first, second), controller.get().getSupportFragmentManager().getFragments());
    }

    @Test
    public void logoutAndExitOpenTheirScreens() {
        loadGroups("city-taxi");
        // Logging out clears the active group and opens InitialActivity. The exit screen is
        // started with FLAG_ACTIVITY_CLEAR_TOP, checked by masking the intent's flags.
        screen.logoutToInitial();
        assertNull(VtmGroupManager.getInstance().getActiveGroup());
        assertEquals(InitialActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        screen.openExitScreen();
        Intent exit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
