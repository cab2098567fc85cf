package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.auth.AuthManagerTest;
import backend.BackendServer;
import backend.ClientRoutes;
import backend.PushRoutes;
import clientinfo.ClientInfoRepository;
import io.reactivex.Observable;
import io.reactivex.Single;
import push.PushProvider;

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
        String login = AuthManagerTest.signIn("79001000201", "Dana");

        StartApp.next(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)));
        ClientDataLoader loader = ClientDataLoader.getInstance();
        assertEquals(true, Observable.wrap(loader.getTaxiCompanyChecked()).timeout(10, TimeUnit.SECONDS).blockingFirst());
        assertEquals(true, Observable.wrap(loader.getDraraRexChecked()).timeout(10, TimeUnit.SECONDS).blockingFirst());

        assertTrue(loader.isLoaded() && loader.isReady());
        assertFalse(ClientInfoRepository.getInstance().getClientInfos().isEmpty());
        assertTrue(server.area(PushRoutes.class).tokensOf(login).contains(PushProvider.getInstance().getToken()));
    }

    @Test
    public void anAccountWithAnEmptyCityUpdatesItsProfileAtStart() throws Exception {
        BackendServer server = BackendServer.start();
        String phone = "79001000202";
        AuthManagerTest.signIn(phone, "Egor");
        ClientInfoRepository repository = ClientInfoRepository.getInstance();
        server.area(ClientRoutes.class).setTerms(Single.wrap(repository.fetchClientInfos()).blockingGet().get(0).getId(), "city", "");
        Single.wrap(repository.fetchClientInfos()).blockingGet();

        StartApp.next(StartApp.open(new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)));
        assertEquals(true, Observable.wrap(ClientDataLoader.getInstance().getDraraRexChecked()).timeout(10, TimeUnit.SECONDS).blockingFirst());
        BundlesStatusActivityTest.waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("profile of " + phone + " updated")));
    }
}
