package ru.zenrenix.taxophone.api.zenrenix;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import addresses.SavedAddress;
import ru.zenrenix.taxophone.provider.client_info_provider.models.AccountHistoryItem;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.BundlesSnapshot;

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

    /** The client accounts of the user whose saved login is given; "all" also lists the deleted ones. */
    @GET("clients")
    Call<List<ClientInfo>> clients(@Query("login") String login);

    @GET("clients/all")
    Call<List<ClientInfo>> allClients(@Query("login") String login);

    @POST("clients/update")
    Call<Boolean> updateClient(@Query("login") String login, @Query("group") String group, @Body JsonObject body);

    @POST("clients/family")
    Call<Boolean> changeFamily(@Query("login") String login, @Body JsonObject body);

    @POST("clients/employees")
    Call<Integer> createEmployee(@Query("login") String login, @Body JsonObject body);

    @GET("clients/history")
    Call<List<AccountHistoryItem>> accountHistory(@Query("login") String login, @Query("kind") AccountHistoryItem.AccountKind kind,
                                                  @Query("offset") int offset, @Query("limit") int limit, @Query("client_id") int clientId);

    /** The order options the service offers. */
    @GET("requirements")
    Call<RequirementsSnapshot> requirements();

    /** The service's settings, by key. */
    @GET("customization")
    Call<JsonObject> customization();

    /** The privacy policy as HTML ("html"). */
    @GET("privacy-policy")
    Call<JsonObject> privacyPolicy(@Query("lang") String lang);

    /** The crew types the service offers. */
    @GET("crew-types")
    Call<List<CrewType>> crewTypes();

    /** The card of the taxi company whose group key is given. */
    @GET("company")
    Call<JsonObject> company(@Query("key") String key);

    /** The server's clock: "time" in ms. */
    @GET("time")
    Call<JsonObject> time();

    /** The ways to pay the service accepts, each with its "group" (cash, cashless). */
    @GET("payment-services")
    Call<List<JsonObject>> paymentServices();

    /** The service's news. */
    @GET("news")
    Call<List<JsonObject>> news();

    /** The saved addresses of the user whose login is given. */
    @GET("addresses")
    Call<List<SavedAddress>> addresses(@Query("login") String login);

    @POST("addresses")
    Call<Boolean> saveAddresses(@Query("login") String login, @Body List<SavedAddress> addresses);

    /** Deletes the account of the user whose login is given; "result" tells whether it was deleted. */
    @FormUrlEncoded
    @POST("account/delete")
    Call<JsonObject> deleteAccount(@Field("login") String login, @Field("reason") String reason);

    /** Prices an order before it is made: its stops as a JSON list of addresses. */
    @FormUrlEncoded
    @POST("orders/cost")
    Call<JsonObject> orderCost(@Field("phone") String phone, @Field("password") String password,
                               @Field("addresses") String addresses);

    /** Makes an order; crew_id 0 leaves the crew to the search; bonus is the part paid with the client's bonuses. */
    @FormUrlEncoded
    @POST("orders/create")
    Call<JsonObject> createOrder(@Field("phone") String phone, @Field("password") String password,
                                 @Field("addresses") String addresses, @Field("crew_type_id") int crewTypeId,
                                 @Field("crew_id") int crewId, @Field("card") boolean card,
                                 @Field("bonus") double bonus, @Field("client_code") String clientCode);

    @GET("orders/get")
    Call<JsonObject> getOrder(@Query("phone") String phone, @Query("password") String password,
                              @Query("order_id") long orderId);

    /** The user's orders that are not over. */
    @GET("orders/current")
    Call<JsonObject> currentOrders(@Query("phone") String phone, @Query("password") String password);

    @FormUrlEncoded
    @POST("orders/cancel")
    Call<JsonObject> cancelOrder(@Field("phone") String phone, @Field("password") String password,
                                 @Field("order_id") long orderId);

    /** Saves a change of a taken order; a change of its price needs confirmed. */
    @FormUrlEncoded
    @POST("orders/update")
    Call<JsonObject> updateOrder(@Field("phone") String phone, @Field("password") String password,
                                 @Field("order_id") long orderId, @Field("addresses") String addresses,
                                 @Field("acceleration") double acceleration, @Field("confirmed") boolean confirmed);

    /** The service calls the client back about the order. */
    @FormUrlEncoded
    @POST("orders/callback")
    Call<JsonObject> callBack(@Field("phone") String phone, @Field("password") String password,
                              @Field("order_id") long orderId);

    /** The client closes a trip that is over. */
    @FormUrlEncoded
    @POST("orders/finish")
    Call<JsonObject> finishOrder(@Field("phone") String phone, @Field("password") String password,
                                 @Field("order_id") long orderId);

    @GET("orders/chat")
    Call<JsonObject> chat(@Query("phone") String phone, @Query("password") String password,
                          @Query("order_id") long orderId);

    @FormUrlEncoded
    @POST("orders/chat/send")
    Call<JsonObject> sendChatMessage(@Field("phone") String phone, @Field("password") String password,
                                     @Field("order_id") long orderId, @Field("text") String text);

    /** The crews free around a point. */
    @GET("crews/nearby")
    Call<JsonObject> nearbyCrews(@Query("lat") double lat, @Query("lon") double lon);

    @GET("roadevents")
    Call<JsonObject> roadEvents();

    @FormUrlEncoded
    @POST("roadevents/add")
    Call<JsonObject> addRoadEvent(@Field("type") String type, @Field("lat") double lat, @Field("lon") double lon);

    /** The client's running special-transport bundles with their orders. */
    @GET("special-transport/bundles")
    Call<BundlesSnapshot> bundles(@Query("phone") String phone);

    /** The client's ended bundles with their orders. */
    @GET("special-transport/bundles/history")
    Call<BundlesSnapshot> bundlesHistory(@Query("phone") String phone);

    /** Cancels the bundle's orders that have not started; "result" tells whether the bundle was found. */
    @FormUrlEncoded
    @POST("special-transport/bundles/cancel")
    Call<JsonObject> cancelBundle(@Field("phone") String phone, @Field("bundle_id") long bundleId);

    /** Asks the driver of the order to call the client back. */
    @FormUrlEncoded
    @POST("special-transport/driver-call")
    Call<JsonObject> requestDriverCall(@Field("phone") String phone, @Field("bundle_id") long bundleId,
                                       @Field("order_id") long orderId);
}
