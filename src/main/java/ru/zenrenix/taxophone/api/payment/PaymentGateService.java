package ru.zenrenix.taxophone.api.payment;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the payment gate: binding a client's card, and the cards the user has bound. A binding
 * answers with its "id" and "status" (new, bound, failed with a "reason", cancelled) and, once bound, the card's "mask".
 */
public interface PaymentGateService {

    @FormUrlEncoded
    @POST("bindings")
    Call<JsonObject> startBinding(@Field("client") String client);

    @FormUrlEncoded
    @POST("bindings/{id}/card")
    Call<JsonObject> sendCard(@Path("id") String bindingId, @Field("number") String number,
                              @Field("expiry") String expiry, @Field("cvc") String cvc);

    @GET("bindings/{id}")
    Call<JsonObject> bindingStatus(@Path("id") String bindingId);

    @POST("bindings/{id}/cancel")
    Call<JsonObject> cancelBinding(@Path("id") String bindingId);

    /** The masks of the cards bound for the signed-in user, as "cards". */
    @GET("cards")
    Call<JsonObject> cards(@Query("client") String client);
}
