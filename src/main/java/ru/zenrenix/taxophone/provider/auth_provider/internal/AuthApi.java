package ru.zenrenix.taxophone.provider.auth_provider.internal;

import app.auth.AuthManager;
import app.authdata.AuthStorage;

import com.google.gson.JsonObject;

import exceptions.WrongAuthException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

import taxophoneapi.TaxophoneApiProvider;

/**
 * Blocking auth calls to the main API. Result codes: 0 success; for the phone status 100 means a known
 * account; for a code 101 is wrong, 102 expired or never sent, 103 refused (too many tries, or a saved
 * password that is no longer valid).
 */
public class AuthApi {
    private static final int REFUSED = 103;

    private final TaxophoneApiService service = new TaxophoneApiProvider().getApiService();

    private static JsonObject send(Call<JsonObject> call) throws IOException {
        Response<JsonObject> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " from " + call.request().url());
        }
        return response.body();
    }

    private static Integer code(Call<JsonObject> call) throws IOException {
        return send(call).get("code").getAsInt();
    }

    /** A refused sign-in sends the user back to the sign-in screen. */
    public void handleResultCode(Integer code) throws WrongAuthException {
        if (code == REFUSED) throw new WrongAuthException();
    }

    public Integer fetchStatus(String phone) throws IOException {
        return code(service.authStatus(phone));
    }

    /** Requests an SMS code, or with silent reopens the saved session, whose password goes along. */
    public Integer signIn(String phone, String name, String code, String lang, boolean silent) throws IOException {
        return code(service.signIn(phone, name, code, lang, silent, AuthStorage.getSavedLogin()));
    }

    /** On success the account is kept on the device and the password token becomes the saved login. */
    public Integer signInWithDetails(String phone, String name, String code, String lang, boolean agreed) throws IOException {
        JsonObject answer = send(service.confirm(phone, name, code, lang, agreed));
        int result = answer.get("code").getAsInt();
        if (result == 0) {
            AuthStorage.saveAccount(phone, name);
            AuthManager.getInstance().saveLogin(answer.get("token").getAsString());
        }
        return result;
    }

    public Integer verifyCode(String phone, String code) throws IOException {
        return code(service.verify(phone, code));
    }

    /** Ends the saved session on the server; true when it was open there. */
    public Boolean checkSavedSession() throws IOException {
        return send(service.logout(AuthStorage.getStoredPhone(), AuthStorage.getSavedLogin())).get("result").getAsBoolean();
    }
}
