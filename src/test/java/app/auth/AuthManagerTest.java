/*
 * Runs AuthManager's SMS sign-in against BackendServer under Robolectric. A first signIn makes the
 * server send a code, smsCode reads that code back from the server's log, and signInWithDetails
 * submits it. The tests check the stored login and name, the texts shown for code errors, and how
 * checkSavedSession and loadAuthState treat a saved session.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import exceptions.WrongAuthException;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.R;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /** The code of the last SMS the stand-in sent to the phone. */
    public static String smsCode(String phone) {
        // Scans the log from the newest entry back, so a repeated request for the same phone
        // yields the latest code, taken as the last four characters of the line. The phone must be
        // given as the log writes it: the first test signs in with "+7 (900) 100-00-01" but looks
        // up "79001000001".
        List<String> log = BackendServer.start().log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + phone + ": ")) return log.get(i).substring(log.get(i).length() - 4);
        }
        // With no matching line the test fails here, before any code is submitted.
        throw new AssertionError("no SMS to " + phone);
    }

    /** Signs the phone in with the code of its SMS, as the sign-in screen does; the login that is stored. */
    public static String signIn(String phone, String name) {
        AuthManager auth = AuthManager.getInstance();
        // The first call, with a null code and false as the last argument, makes the server send
        // the SMS. blockingGet rethrows any error, so a failed step stops the caller.
        auth.signIn(phone, name, null, "en", false).blockingGet();
        auth.signInWithDetails(phone, name, smsCode(phone), "en", true).blockingGet();
        return auth.getSavedLogin();
    }

    /** The single runs on this thread; its error comes back as the result. */
    private static Object run(Single<?> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        // result holds whichever of the success value or the error arrives. Callers either compare
        // it to true or false or cast it to Exception. A single still running when subscribe
        // returns would leave result null.
        single.subscribe(result::set, result::set);
        return result.get();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void smsCodeSignsInAndTheSignInIsRestoredAtStart() {
        BackendServer.start();
        AuthManager auth = AuthManager.getInstance();
        // Resolves true once the server accepts the phone and sends the code. The formatted number
        // reaches the log as plain digits.
        assertEquals(true, run(auth.signIn("+7 (900) 100-00-01", "Anna", null, "en", false)));
        String code = smsCode("79001000001");
        assertEquals(true, run(auth.signInWithDetails("+7 (900) 100-00-01", "Anna", code, "en", true)));
        assertTrue(auth.hasStoredLogin());
        assertEquals("Anna", auth.getStoredName());

        // Clearing only the in-memory flag shows that loadAuthState restores the authorized state
        // from the stored login alone, as happens at start.
        auth.setAuthorized(false);
        assertEquals(true, run(auth.loadAuthState()));
        assertTrue(auth.isAuthorized());
    }

    @Test
    public void codeErrorsShowTheirTexts() {
        BackendServer.start();
        AuthManager auth = AuthManager.getInstance();
        String phone = "79001000002";
        auth.setAuthorized(false);
        // A malformed phone makes signIn resolve false rather than fail, and the manager stays
        // unauthorized.
        assertEquals(false, run(auth.signIn("123", "Boris", null, "en", false)));
        assertFalse(auth.isAuthorized());
        // A code for a phone that never asked for one gives text 102. An empty phone gives the
        // network error text instead.
        assertEquals(text(R.string.activity_end_auth_error_102), ((Exception) run(auth.signInWithDetails(phone, "Boris", "1234", "en", true))).getMessage());
        assertEquals(text(R.string.dialog_network_error_msg), ((Exception) run(auth.signInWithDetails("", "Boris", "1234", "en", true))).getMessage());
        run(auth.signIn(phone, "Boris", null, "en", false));
        // Picks a code that is sure to differ from the one sent.
        String wrong = smsCode(phone).equals("0000") ? "1111" : "0000";
        // The first wrong code gives text 101. The second wrong code is sent without a check. The
        // third gives text 103, and after it no login is stored.
        assertEquals(text(R.string.activity_end_auth_error_101), ((Exception) run(auth.signInWithDetails(phone, "Boris", wrong, "en", true))).getMessage());
        run(auth.signInWithDetails(phone, "Boris", wrong, "en", true));
        assertEquals(text(R.string.activity_end_auth_error_103), ((Exception) run(auth.signInWithDetails(phone, "Boris", wrong, "en", true))).getMessage());
        assertFalse(auth.hasStoredLogin());
    }

    @Test
    public void checkedSavedSessionLogsOutRemotelyAndAnUnknownPasswordAsksToSignInAgain() throws Exception {
        BackendServer.start();
        AuthManager auth = AuthManager.getInstance();
        run(auth.signIn("79001000003", "Vera", null, "en", false));
        run(auth.signInWithDetails("79001000003", "Vera", smsCode("79001000003"), "en", true));
        auth.saveLogin("unknown");
        // With the saved login replaced by an unknown value, a signIn with true as its last
        // argument and no language fails with WrongAuthException.
        assertTrue(run(auth.signIn("79001000003", "Vera", null, null, true)) instanceof WrongAuthException);
        // checkSavedSession then resolves false and leaves the stored login in place.
        assertEquals(false, run(auth.checkSavedSession()));
        assertTrue(auth.hasStoredLogin());

        run(auth.signIn("79001000003", "Vera", null, "en", false));
        run(auth.signInWithDetails("79001000003", "Vera", smsCode("79001000003"), "en", true));
        // With a valid session, checkSavedSession resolves true and removes the stored login. A
        // later loadAuthState still succeeds but leaves the manager unauthorized.
        assertEquals(true, run(auth.checkSavedSession()));
        assertFalse(AuthManager.getInstance().hasStoredLogin());
        assertEquals(true, run(AuthManager.getInstance().loadAuthState()));
        assertFalse(AuthManager.getInstance().isAuthorized());
    }
}
