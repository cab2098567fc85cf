package ru.zenrenix.taxophone.api.zenrenix;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The main API of the taxi service. Each auth call answers with a result code ("code": 0 on success).
 */
public interface TaxophoneApiService {

    @FormUrlEncoded
    @POST("auth/status")
    Call<JsonObject> authStatus(@Field("phone") String phone);

    /** Sends an SMS code to the phone, or (silent) reopens the session of the saved password. */
    @FormUrlEncoded
    @POST("auth/sign-in")
    Call<JsonObject> signIn(@Field("phone") String phone, @Field("name") String name, @Field("code") String code,
                            @Field("lang") String lang, @Field("silent") boolean silent, @Field("password") String password);

    /** Checks the SMS code; on success the answer carries the account's password token. */
    @FormUrlEncoded
    @POST("auth/confirm")
    Call<JsonObject> confirm(@Field("phone") String phone, @Field("name") String name, @Field("code") String code,
                             @Field("lang") String lang, @Field("agreed") boolean agreed);

    @FormUrlEncoded
    @POST("auth/verify")
    Call<JsonObject> verify(@Field("phone") String phone, @Field("code") String code);

    /** Ends the session of the password token; "result" tells whether it was open. */
    @FormUrlEncoded
    @POST("auth/logout")
    Call<JsonObject> logout(@Field("phone") String phone, @Field("password") String password);

    /** The card-payment agreement: a link to it or its text ("agreement"). */
    @GET("agreement")
    Call<JsonObject> agreement();
}
