/*
 * Runs account deletion end to end against the in-process backend. It signs a user in and loads
 * the push profile, then opens the deletion screen through StartApp.open, types a reason and taps
 * delete. The assertions check four things: the start screen opens, the server log records the
 * reason, the server drops the login's phone and push tokens, and no login stays stored on the
 * device.
 */
package ru.zenrenix.taxophone.ui.account_delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.auth.AuthManager;
import app.auth.AuthManagerTest;
import backend.AuthRoutes;
import backend.BackendServer;
import backend.PushRoutes;
import push.PushProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.StartApp;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountDeleteActivityTest {

    @Test
    public void deletingTheAccountSendsTheRequestAndSignsOutToTheStart() throws Exception {
        BackendServer server = BackendServer.start();
        // A phone used by no other test here keeps this test's accounts, log entries and tokens
        // apart.
        String phone = "79001000301";
        String login = AuthManagerTest.signIn(phone, "Egor");
        // blockingGet holds the test thread until the profile load completes, so that work is done
        // before the screen opens.
        PushProvider.getInstance().loadProfile(true).blockingGet();

        Activity screen = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), AccountDeleteActivity.class));
        ((EditText) screen.findViewById(R.id.account_delete_reason)).setText("moving away");
        screen.findViewById(R.id.account_delete_button).performClick();

        // StartApp.next settles the main looper and polls for up to 10 s, because the deletion
        // runs off the main thread; it throws if no screen starts.
        assertEquals(InitialActivity.class.getName(), StartApp.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(server.log().contains("account of " + phone + " deleted: moving away"));
        // phoneOf gives null once the server no longer maps this login to a phone.
        assertNull(server.area(AuthRoutes.class).phoneOf(login));
        assertTrue(server.area(PushRoutes.class).tokensOf(login).isEmpty());
        assertFalse(AuthManager.getInstance().hasStoredLogin());
    }
}
