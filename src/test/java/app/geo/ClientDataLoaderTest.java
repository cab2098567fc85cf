/*
 * Runs ClientDataLoader under Robolectric against a BackendServer started in each test, with a
 * user signed in through AuthManagerTest. The first two tests start the app at InitialActivity
 * through StartApp and wait up to ten seconds for the loader's taxi-company and DraraRex checks to
 * emit. The third test calls refreshClientData and startDataSync directly and takes one endpoint
 * down at a time to see how each failure ends the sync. Every assertion reads singletons
 * (ClientDataLoader, ClientInfoRepository, PushProvider, RemoteConfig) or the server's routes and
 * log.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.auth.AuthManagerTest;
import backend.BackendServer;
import backend.ClientRoutes;
import backend.PushRoutes;
import cache.CacheStatus;
import clientinfo.ClientInfoRepository;
import config.RemoteConfig;
import events.UpdateParams;
import io.reactivex.observers.TestObserver;
import push.PushProvider;
import vtm.VtmGroupManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.StartApp;
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivityTest;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class ClientDataLoaderTest {

    @Test
    public void signedInStartLoadsTheClientListRegistersPushAndSignalsReady() throws Exception {
        BackendServer server = BackendServer.start();
        // The returned login is the key used at the end to look up the push tokens the server
        // holds.
        String login = AuthManagerTest.signIn("79001000201", "Dana");

        StartApp.next(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)));
        ClientDataLoader loader = ClientDataLoader.getInstance();
        // The timeout turns a check that never emits into a failed test instead of a hung one.
        // Both checks must emit before isLoaded and isReady are read.
        assertEquals(true, loader.getTaxiCompanyChecked().timeout(10, TimeUnit.SECONDS).blockingFirst());
        assertEquals(true, loader.getDraraRexChecked().timeout(10, TimeUnit.SECONDS).blockingFirst());

        assertTrue(loader.isLoaded() && loader.isReady());
        assertFalse(ClientInfoRepository.getInstance().getClientInfos().isEmpty());
        // The device's push token must be among the server's tokens for this login, which shows
        // that startup registered push.
        assertTrue(server.area(PushRoutes.class).tokensOf(login).contains(PushProvider.getInstance().getToken()));
    }

    @Test
    public void anAccountWithAnEmptyCityUpdatesItsProfileAtStart() throws Exception {
        BackendServer server = BackendServer.start();
        String phone = "79001000202";
        AuthManagerTest.signIn(phone, "Egor");
        ClientInfoRepository repository = ClientInfoRepository.getInstance();
        // Blanks the city of the first client on the server only. The refetch that follows makes
        // the repository hold the empty city before the app starts.
        server.area(ClientRoutes.class).setTerms(repository.fetchClientInfos().blockingGet().get(0).getId(), "city", "");
        repository.fetchClientInfos().blockingGet();

        StartApp.next(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)));
        assertEquals(true, ClientDataLoader.getInstance().getDraraRexChecked().timeout(10, TimeUnit.SECONDS).blockingFirst());
        // waitFor polls the server log for the profile update of this phone. The update can land
        // after the DraraRex check emits, so that check alone is not enough.
        BundlesStatusActivityTest.waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("profile of " + phone + " updated")));
    }

    @Test
    public void aFailedLoadEndsTheSyncInsteadOfHangingIt() {
        BackendServer server = BackendServer.start();
        AuthManagerTest.signIn("79001000203", "Fedor");
        ClientDataLoader loader = ClientDataLoader.getInstance();
        VtmGroupManager groups = VtmGroupManager.getInstance();
        try {
            // The crew types, loaded on the way to the end of the user's data: the loading still ends.
            loader.refreshClientData();
            // The crew-types endpoint goes down only after refreshClientData, so only the sync
            // below meets the failure.
            server.setDown("/crew-types", true);
            // skip(1) drops the first emitted loaded value, so the observer waits for the value
            // this sync produces.
            TestObserver<Boolean> loaded = loader.getLoadedState().skip(1).test();
            loader.startDataSync(new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
            loaded.awaitCount(1);
            // Loading still reports true with crew types failing.
            loaded.assertValue(true);

            // The operator's settings: the sync, whose outcome the main screen's order waits for, reports the error.
            RemoteConfig.getInstance().clear();
            // RemoteConfig was cleared just before, so this sync has to get the operator's
            // settings from the endpoint that is now down.
            server.setDown("/customization", true);
            loader.startDataSync(new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
            // awaitDone waits up to ten seconds for a terminal event. assertError(Exception.class)
            // accepts any subclass of Exception.
            loader.getDraraRexChecked().test().awaitDone(10, TimeUnit.SECONDS).assertError(Exception.class);

            // The user's accounts: the error reaches the holder that loadPaymentConfig passed on.
            server.setDown("/customization", false);
            // Customization is back up and the clients endpoint goes down, so the account load is
            // now the only step that fails.
            server.setDown("/clients", true);
            loader.startDataSync(new UpdateParams(CacheStatus.State.NETWORK_VALID, groups.getVtmName(), groups.getVtmCode()));
            loader.getDraraRexChecked().test().awaitDone(10, TimeUnit.SECONDS).assertError(Exception.class);
        } finally {
            // The three endpoints are brought back up whether or not an assertion failed.
            server.setDown("/crew-types", false);
            server.setDown("/customization", false);
            server.setDown("/clients", false);
        }
    }
}
