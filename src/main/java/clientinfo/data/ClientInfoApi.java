/*
 * Wraps client endpoints of the main API in blocking calls. Each public method builds a Retrofit
 * call from a freshly created service and hands it to execute, which runs it on the calling thread
 * and returns the decoded body. A reply that is not successful becomes an IOException naming the
 * status code and the request's path. Every method but loadAccountHistory takes the login as an
 * argument; that one reads the saved login from AuthManager.
 */
package clientinfo.data;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import app.auth.AuthManager;
import retrofit2.Call;
import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;
import ru.zenrenix.taxophone.provider.client_info_provider.models.AccountHistoryItem;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import taxophoneapi.TaxophoneApiProvider;

/**
 * Blocking calls to the client endpoints of the main API. The login identifies the user; a
 * failed call throws an IOException.
 */
public final class ClientInfoApi {

    /**
     * Only static helpers; no instances are made.
     */
    private ClientInfoApi() {
    }

    private static TaxophoneApiService service() {
        // Built anew for every call; no service is kept in a field.
        return new TaxophoneApiProvider().getApiService();
    }

    /**
     * Blocks the calling thread until the reply arrives; a transport failure comes out as the
     * IOException from Call.execute.
     */
    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            // For a 404 the message is "HTTP 404 for " followed by the encoded path; the error
            // reply's body is not read.
            throw new IOException("HTTP " + response.code() + " for " + call.request().url().encodedPath());
        }
        // A successful reply with no body gives null, so callers of the Boolean and Integer
        // methods must check before unboxing.
        return response.body();
    }

    public static List<ClientInfo> loadClientInfos(String login) throws IOException {
        return execute(service().clients(login));
    }

    public static List<ClientInfo> fetchClientInfos(String login) throws IOException {
        return execute(service().allClients(login));
    }

    public static Boolean updateClientInfo(String login, String groupKey, JsonObject body) throws IOException {
        return execute(service().updateClient(login, groupKey, body));
    }

    public static Boolean changeFamilyAccount(String login, JsonObject body) throws IOException {
        return execute(service().changeFamily(login, body));
    }

    public static Integer createEmployee(String login, JsonObject body) throws IOException {
        return execute(service().createEmployee(login, body));
    }

    /** The history of the signed-in user's client account clientId, newest first. */
    public static List<AccountHistoryItem> loadAccountHistory(AccountHistoryItem.AccountKind kind, int limit, int offset, int clientId) throws IOException {
        // The service takes offset before limit, while this method takes limit first; swapping
        // them here would page wrongly.
        return execute(service().accountHistory(AuthManager.getInstance().getSavedLogin(), kind, offset, limit, clientId));
    }
}
