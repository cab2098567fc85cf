/*
 * Tests ClientInfoRepository against the client routes of BackendServer. The tests cover loading
 * the account list, the chosen account kept in PrefsStorage, profile and favourite updates,
 * company-admin actions and failing requests. Each test starts the server and clears the
 * repository's list. The public static helpers signIn and run are also used by other tests. run
 * subscribes to a Single and returns its value or its error, so the tests can cast errors to
 * Exception and read their messages. It gives a result only when the Single finishes on the
 * calling thread. Otherwise result.get() is still null.
 */
package clientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthManager;
import backend.BackendServer;
import backend.ClientRoutes;
import prefs.PrefsStorage;
import referral.SessionInfo;
import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeEmployeeRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.internal.ChangeFamilyAccountRequest;
import ru.zenrenix.taxophone.provider.client_info_provider.models.AccountHistoryItem;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoRepositoryTest {

    /**
     * The shared singleton, whose list start() clears before each test.
     */
    private final ClientInfoRepository repository = ClientInfoRepository.getInstance();
    private ClientRoutes clients;

    @Before
    public void start() {
        // Gives the routes handle used to add companies, record account entries and read family
        // lists.
        clients = BackendServer.start().area(ClientRoutes.class);
        repository.clearClientInfos();
    }

    /** Signs the phone in with the code the stand-in texted to it. */
    public static void signIn(String phone) {
        BackendServer server = BackendServer.start();
        AuthManager auth = AuthManager.getInstance();
        run(auth.signIn(phone, "Test", null, "en", false));
        List<String> log = server.log();
        // The last log line must be the SMS just sent, so nothing may log between the first call
        // and this read.
        String sms = log.get(log.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to " + phone));
        // The code is the last four characters of the SMS line.
        assertEquals(true, run(auth.signInWithDetails(phone, "Test", sms.substring(sms.length() - 4), "en", true)));
    }

    /** The single runs on this thread; its error comes back as the result. */
    public static Object run(Single<?> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both the value and the error go into the same reference.
        single.subscribe(result::set, result::set);
        return result.get();
    }

    @Test
    public void loadsTheClientListAndTheChosenClientPersists() {
        signIn("79002000001");
        // addEntity returns the new company's client id.
        int company = clients.addEntity("79002000001", "Acme");
        run(repository.fetchClientInfos());
        // with nothing saved the company account is chosen; the person's own account is listed last
        assertEquals(company, PrefsStorage.getInt("client_id", -1));
        // The company comes first, and the person's own account, with an empty name, comes second.
        assertEquals(Arrays.asList("Acme", ""), Arrays.asList(repository.getClientInfos().get(0).getName(), repository.getClientInfos().get(1).getName()));
        assertEquals(ClientInfo.ClientType.ENTITY, repository.getSelectedClient().getClientType());

        ClientInfo own = repository.getIndividualClient();
        // The selection has to survive the full refetch that follows.
        repository.selectClient(own);
        run(repository.fetchAllClientInfos());
        assertEquals(own.getId(), repository.getSelectedClient().getId());
        assertEquals(ClientRoutes.CITY, repository.getSelectedClient().getCity());
    }

    @Test
    public void updatesTheProfileAndOnlyTheFavouritesAskedFor() {
        signIn("79002000002");
        run(repository.fetchClientInfos());
        List<ClientInfo.Favourite> home = Collections.singletonList(new ClientInfo.Favourite("Home", "Lenina 1", 55.75, 37.61));
        // home is passed as the last argument, yet the favourites stay empty afterwards. Only
        // updateClientInfoWithFavourites stores them.
        assertEquals(true, run(repository.updateClientInfo("Anna Petrova", "anna@example.com", "1990-05-01", true, null, home)));
        run(repository.fetchClientInfos());
        assertEquals("Anna Petrova", repository.getSelectedClientName());
        // The full name is split into its first and second parts in SessionInfo.
        assertEquals("Anna", SessionInfo.getProfileFirst());
        assertEquals("Petrova", SessionInfo.getProfileSecond());
        assertTrue(repository.getFavourites().isEmpty());

        // The nulls leave the name unchanged, as the check after the refetch shows.
        assertEquals(true, run(repository.updateClientInfoWithFavourites(null, null, null, null, null, home)));
        run(repository.fetchClientInfos());
        assertEquals("Lenina 1", repository.getFavouriteAddresses().get(0).getAddress());
        assertEquals("Anna Petrova", repository.getSelectedClientName());
    }

    @Test
    public void companyAdminAddsEmployeesAndFamilyAndReadsTheHistory() {
        signIn("79002000003");
        int company = clients.addEntity("79002000003", "Beta");
        // Creating an employee succeeds with an Integer result.
        assertTrue(run(repository.createEmployee(new ChangeEmployeeRequest(company, "79002000004", "Oleg"))) instanceof Integer);
        assertEquals(true, run(repository.changeFamilyAccount(new ChangeFamilyAccountRequest("79002000005", true))));
        assertEquals("[79002000005]", clients.familyOf("79002000003").toString());
        clients.record(company, "BALANCE", 500, "funds added");
        // One recorded entry comes back in page 0 of size 10.
        assertEquals(1, ((List<?>) run(repository.loadAccountHistory(AccountHistoryItem.AccountKind.BALANCE, 0, 10, company))).size());

        // Signs in as the employee just created, to check the rights of a non-admin.
        signIn("79002000004");
        run(repository.fetchClientInfos());
        assertEquals(company, repository.getEntityClient().getId());
        // an employee is no admin of the company
        Object refused = run(repository.createEmployee(new ChangeEmployeeRequest(company, "79002000006", "Ivan")));
        // The failure shows as an error whose message starts with HTTP 403. If the check fails,
        // refused is printed.
        assertTrue(String.valueOf(refused), ((Exception) refused).getMessage().startsWith("HTTP 403"));
    }

    @Test
    public void requestsWithoutLoginOrValidRequestFail() {
        // No sign-in has happened yet in this test, so the fetch fails with UNAUTHORIZED.
        assertEquals("UNAUTHORIZED", ((Exception) run(repository.fetchClientInfos())).getMessage());
        signIn("79002000007");
        assertEquals("request param cannot be empty", ((Exception) run(repository.changeFamilyAccount(null))).getMessage());
        // The message embeds the request's toString, showing client_id 0 and the empty name that
        // make it invalid.
        assertEquals("request param is invalid ChangeEmployeeRequest{client_id=0, phone=79002000008, name=}",
                ((Exception) run(repository.createEmployee(new ChangeEmployeeRequest(0, "79002000008", "")))).getMessage());
    }
}
