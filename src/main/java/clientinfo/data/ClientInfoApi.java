package clientinfo.data;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import app.auth.AuthManager;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.client_info_provider.models.AccountHistoryItem;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;

/**
 * Blocking calls to the client endpoints of the main API. The login identifies the user; a
 * failed call throws an IOException.
 */
public final class ClientInfoApi {

    interface Service {
        @GET("clients")
        Call<List<ClientInfo>> load(@Query("login") String login);

        @GET("clients/all")
        Call<List<ClientInfo>> fetch(@Query("login") String login);

        @POST("clients/update")
        Call<Boolean> update(@Query("login") String login, @Query("group") String group, @Body JsonObject body);

        @POST("clients/family")
        Call<Boolean> changeFamily(@Query("login") String login, @Body JsonObject body);

        @POST("clients/employees")
        Call<Integer> createEmployee(@Query("login") String login, @Body JsonObject body);

        @GET("clients/history")
        Call<List<AccountHistoryItem>> history(@Query("login") String login, @Query("kind") AccountHistoryItem.AccountKind kind,
                                               @Query("offset") int offset, @Query("limit") int limit, @Query("client_id") int clientId);
    }

    private static Service service;

    private ClientInfoApi() {
    }

    private static synchronized Service service() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(TaxophoneApplication.instance().getString(R.string.api_server))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + call.request().url().encodedPath());
        }
        return response.body();
    }

    public static List<ClientInfo> loadClientInfos(String login) throws IOException {
        return execute(service().load(login));
    }

    public static List<ClientInfo> fetchClientInfos(String login) throws IOException {
        return execute(service().fetch(login));
    }

    public static Boolean updateClientInfo(String login, String groupKey, JsonObject body) throws IOException {
        return execute(service().update(login, groupKey, body));
    }

    public static Boolean changeFamilyAccount(String login, JsonObject body) throws IOException {
        return execute(service().changeFamily(login, body));
    }

    public static Integer createEmployee(String login, JsonObject body) throws IOException {
        return execute(service().createEmployee(login, body));
    }

    /** The history of the signed-in user's client account clientId, newest first. */
    public static List<AccountHistoryItem> loadAccountHistory(AccountHistoryItem.AccountKind kind, int offset, int limit, int clientId) throws IOException {
        return execute(service().history(AuthManager.getInstance().getSavedLogin(), kind, offset, limit, clientId));
    }
}
