package bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import app.auth.AuthManager;
import app.auth.AuthManagerTest;
import app.geo.ClientDataLoader;
import backend.BackendServer;
import backend.ClientRoutes;
import backend.PushRoutes;
import clientinfo.ClientInfoRepository;
import push.PushProvider;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.StartApp;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @Test
    public void theMainScreensMenuShowsTheNameAndBalanceAndLogOutAsksThenUnregistersPushAndSignsOutToTheSplash() throws Exception {
        BackendServer server = BackendServer.start();
        String login = AuthManagerTest.signIn("79001000401", "Fedor");
        ClientInfo client = ClientInfoRepository.getInstance().fetchClientInfos().blockingGet().get(0);
        int clientId = client.getId();
        // The city an earlier start stored: the main screen's sync then registers no push that the log out races.
        ClientDataLoader.getInstance().saveClientCity(client.getCity());
        server.area(ClientRoutes.class).record(clientId, "BALANCE", 250.0, "top-up");
        PushProvider.getInstance().loadProfile(true).blockingGet();

        // The screen's sync runs to its end before the user logs out: it signs the stored login in again, which
        // registers the push, and its last steps register it again unless it is registered (loadCoreData).
        AtomicInteger ready = new AtomicInteger();
        // Its ready state holds true from an earlier sync, and this sync sets it again at its end (finishLoading).
        ClientDataLoader.getInstance().getReadyState().subscribe(value -> ready.incrementAndGet(), error -> { });
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) screen.findViewById(R.id.menu_drawer_layout)).openDrawer(GravityCompat.START, false);
        TextView balance = screen.findViewById(R.id.user_info_balance);
        for (int tries = 0; tries < 500 && (balance.getText().length() == 0 || ready.get() < 2); tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("Fedor", ((TextView) screen.findViewById(R.id.user_info_name)).getText().toString());
        assertEquals("250", balance.getText().toString());

        screen.findViewById(R.id.user_info_log_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("CLEAR_USER_PROFILE_DIALOG_DIALOG_TAG");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(InitialActivity.class.getName(), StartApp.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(AuthManager.getInstance().hasStoredLogin());
        assertTrue(server.area(PushRoutes.class).tokensOf(login).isEmpty());
    }
}
