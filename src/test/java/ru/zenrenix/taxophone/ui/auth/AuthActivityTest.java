/*
 * Drives the sign-in screen as a user would. requestCode builds the activity and waits for the
 * consent checkbox to be enabled. It fills name and phone, ticks, requests the code and waits for
 * the keypad's enter button. type presses digit keys by index, and smsCode gives the code the
 * backend logged for a phone. The tests cover sign-in with push registration, code cell margins on
 * a small screen, phone length gating the request, and a wrong code followed by a resend after the
 * countdown.
 */
package ru.zenrenix.taxophone.ui.auth;

import static app.auth.AuthManagerTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.auth.AuthManager;

import backend.BackendServer;
import backend.PushRoutes;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import push.PushProvider;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /** Lets the screen's requests and animations run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper clock by 20 ms and sleeps 20 ms, so both timed animations
        // and background replies progress; that is about 10 s at most.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Re-checks the condition so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Fills the form as a user would and asks for the code; returns the panel showing the keypad. */
    private static AuthView requestCode(String name, String phone) throws InterruptedException {
        // The activity's view field is the AuthView whose widgets the test drives.
        AuthView view = (AuthView) Robolectric.buildActivity(AuthActivity.class).setup().get().view;
        waitFor(view.acceptCheckBox::isEnabled);
        view.nameTextInput.setText(name);
        // The phone is typed without country code; smsCode takes 7 plus the ten digits, so "900
        // 200-00-01" gives "79002000001".
        view.phoneTextInput.setText(phone);
        view.acceptCheckBox.performClick();
        view.startAuthButton.performClick();
        waitFor(view.buttonEnter::isShown);
        return view;
    }

    private static void type(AuthView view, String code) {
        TextView[] keys = {view.button0, view.button1, view.button2, view.button3, view.button4,
                view.button5, view.button6, view.button7, view.button8, view.button9};
        // digit - '0' turns a char into the key index: '5' gives 5, which is button5; the code
        // must be digits only.
        for (char digit : code.toCharArray()) keys[digit - '0'].performClick();
    }

    @Test
    public void theSmsCodeTypedOnTheKeypadSignsInAndRegistersPushForTheNewLogin() throws InterruptedException {
        PushRoutes push = BackendServer.start().area(PushRoutes.class);
        AuthView view = requestCode("Anna", "900 200-00-01");
        type(view, smsCode("79002000001"));
        view.buttonEnter.performClick();
        // The view's context is the AuthActivity itself.
        AuthActivity screen = (AuthActivity) view.getContext();
        waitFor(screen::isFinishing);
        // A successful sign-in finishes this screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthManager.getInstance().hasStoredLogin());
        assertEquals("Anna", AuthManager.getInstance().getStoredName());
        // Push registration is asynchronous, so the test waits until the server's tokens for the
        // saved login include the device token.
        waitFor(() -> push.tokensOf(AuthManager.getInstance().getSavedLogin()).contains(PushProvider.getInstance().getToken()));
    }

    private static int topMargin(View cell) {
        return ((ViewGroup.MarginLayoutParams) cell.getLayoutParams()).topMargin;
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theCodeCellsOfASmallScreenAllTakeTheSmallMargin() throws InterruptedException {
        BackendServer.start();
        AuthView view = requestCode("Gleb", "900 200-00-04");
        int small = (int) view.getResources().getDimension(R.dimen.small_margin);
        // The wait on the first cell covers the moment the margins are applied; the other three
        // are then checked once.
        waitFor(() -> topMargin(view.codeInput0) == small);
        assertEquals(small, topMargin(view.codeInput1));
        assertEquals(small, topMargin(view.codeInput2));
        assertEquals(small, topMargin(view.codeInput3));
    }

    @Test
    public void aShortPhoneKeepsTheRequestOff() throws InterruptedException {
        BackendServer.start();
        AuthView view = (AuthView) Robolectric.buildActivity(AuthActivity.class).setup().get().view;
        waitFor(view.acceptCheckBox::isEnabled);
        view.nameTextInput.setText("Boris");
        view.acceptCheckBox.performClick();
        // "900 200-00" has only eight digits, which the field formats as "+7 (900) 200-00".
        // Appending "02" makes ten digits and enables the request.
        view.phoneTextInput.setText("900 200-00");
        assertEquals("+7 (900) 200-00", view.phoneTextInput.getText().toString());
        assertFalse(view.startAuthButton.isEnabled());
        view.phoneTextInput.append("02");
        assertTrue(view.startAuthButton.isEnabled());
    }

    @Test
    public void aWrongCodeShowsTheWrongCodeStateAndANewCodeComesAfterTheCountdown() throws InterruptedException {
        BackendServer.start();
        AuthView view = requestCode("Vera", "900 200-00-03");
        String sent = smsCode("79002000003");
        // Picks a code that surely differs from the sent one: "1111" when the sent code is "0000",
        // else "0000".
        type(view, sent.equals("0000") ? "1111" : "0000");
        view.buttonEnter.performClick();
        waitFor(view.nextRequestButton::isShown);
        // A wrong code clears the cells, shows the resend button disabled and shows error 101 in
        // the snackbar.
        assertEquals("", view.codeInput0.getText().toString());
        assertFalse(view.nextRequestButton.isEnabled());
        assertEquals(view.getContext().getString(R.string.activity_end_auth_error_101),
                ((TextView) ((AuthActivity) view.getContext()).findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Advancing the looper clock by 60 s runs out the countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view.nextRequestButton.isEnabled());
        // The log size before the resend; a larger size afterwards shows the server logged a new
        // entry.
        int sms = BackendServer.start().log().size();
        view.nextRequestButton.performClick();
        // The tap disables the button at once, before any reply comes.
        assertFalse(view.nextRequestButton.isEnabled());
        waitFor(() -> BackendServer.start().log().size() > sms && !view.nextRequestButton.isShown());
        // The code is read again after the resend, so the code from the new request is the one
        // typed.
        type(view, smsCode("79002000003"));
        view.buttonEnter.performClick();
        waitFor(() -> ((AuthActivity) view.getContext()).isFinishing());
    }
}
