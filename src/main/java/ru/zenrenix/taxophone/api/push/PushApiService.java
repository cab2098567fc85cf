package ru.zenrenix.taxophone.api.push;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface of the push API: a device's push token registered under a user's login, so that the
 * user's pushes reach it. Each answer tells in "result" whether it was done.
 */
public interface PushApiService {

    @FormUrlEncoded
    @POST("push/register")
    Call<JsonObject> register(@Field("login") String login, @Field("token") String token);

    @FormUrlEncoded
    @POST("push/unregister")
    Call<JsonObject> unregister(@Field("login") String login, @Field("token") String token);
}
