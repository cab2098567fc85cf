/*
 * Each public method builds a Retrofit call on the service, runs it on the calling thread and maps
 * the JSON answer with Gson. For the order calls it passes the signed-in user's key and code from
 * AuthManager. Answers take one of two paths: send checks only the HTTP status and the body, while
 * accepted also throws RefusedException when the code is not 0. cost, create and update read the
 * code themselves, because their callers need codes other than 0. Address lists travel as one JSON
 * string.
 */
package ru.zenrenix.taxophone.provider.order_provider.internal;

import addresses.Address;

import app.auth.AuthManager;

import chat.ChatMessage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import crew.Crew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import orders.CurrentOrder;
import orders.OrderWorkCopy;

import retrofit2.Call;
import retrofit2.Response;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request.OrderForCreatingResponse;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

import taxophoneapi.TaxophoneApiProvider;

/**
 * Blocking order calls to the main API, made as the signed-in user. Result codes: 0 success; a refusal carries
 * a "message" for the user.
 */
public class OrderApi {
    /**
     * Gson keeps no per-call state, so one static instance serves every method.
     */
    private static final Gson GSON = new Gson();

    private final TaxophoneApiService service = new TaxophoneApiProvider().getApiService();

    /** The server refused the call; the message says why. */
    public static class RefusedException extends IOException {
        /**
         * Extends IOException, so a caller that catches network errors catches refusals too.
         */
        public RefusedException(String message) {
            super(message);
        }
    }

    /**
     * Read anew for each call rather than kept here, so a change of the signed-in user shows on
     * the next request.
     */
    private static String phone() {
        return AuthManager.getInstance().getUserKey();
    }

    private static String password() {
        return AuthManager.getInstance().getUserCode();
    }

    /**
     * Throws for a non-2xx status or a missing body, with the status and URL in the message; the
     * answer's code is not looked at here.
     */
    private static JsonObject send(Call<JsonObject> call) throws IOException {
        Response<JsonObject> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " from " + call.request().url());
        }
        return response.body();
    }

    /** Sends the call; an answer with a code other than 0 is a refusal. */
    private static JsonObject accepted(Call<JsonObject> call) throws IOException {
        JsonObject answer = send(call);
        // Any non-zero code, for example 7, becomes a RefusedException that carries the server's
        // message, which may be null.
        if (answer.get("code").getAsInt() != 0) {
            throw new RefusedException(message(answer));
        }
        return answer;
    }

    private static String message(JsonObject answer) {
        JsonElement message = answer.get("message");
        // Null when the key is absent or JSON null, so refusals and result objects may carry a
        // null message.
        return message != null && !message.isJsonNull() ? message.getAsString() : null;
    }

    /**
     * Gson writes the list as a JSON array string, which goes as a single parameter.
     */
    private static String json(List<Address> addresses) {
        return GSON.toJson(addresses);
    }

    /** The price of the stops with each crew type. */
    public OrderPreliminaryInfo cost(List<Address> addresses) throws Exception {
        JsonObject answer = send(service.orderCost(phone(), password(), json(addresses)));
        int code = answer.get("code").getAsInt();
        // Code 2 carries a phone instead of a message and becomes PhoneToDialException; every
        // other non-zero code becomes CostFailException.
        if (code == 2) {
            throw new OrderPreliminaryInfo.PhoneToDialException(answer.get("phone").getAsString());
        }
        if (code != 0) {
            throw new OrderPreliminaryInfo.CostFailException(message(answer));
        }
        // The whole answer maps onto OrderPreliminaryInfo, so its costs list comes from the
        // answer's costs key.
        return GSON.fromJson(answer, OrderPreliminaryInfo.class);
    }

    /** The order pays the bonus amount with the bonuses of the client that the code names. */
    public OrderForCreatingResponse create(List<Address> addresses, int crewTypeId, int crewId, boolean card,
                                           double bonus, String clientCode) throws IOException {
        JsonObject answer = send(service.createOrder(phone(), password(), json(addresses), crewTypeId, crewId, card,
                bonus, clientCode));
        // order_id is read only when present, so a refusal without it gives 0; the code then
        // decides which flag of the response is true.
        JsonElement id = answer.get("order_id");
        return new OrderForCreatingResponse(answer.get("code").getAsInt(), message(answer),
                id != null ? id.getAsLong() : 0);
    }

    public CurrentOrder getOrder(long orderId) throws IOException {
        // Only the object under the order key is mapped; a refusal throws before that.
        return GSON.fromJson(accepted(service.getOrder(phone(), password(), orderId)).get("order"), CurrentOrder.class);
    }

    public List<CurrentOrder> currentOrders() throws IOException {
        return GSON.fromJson(accepted(service.currentOrders(phone(), password())).get("orders"),
                new TypeToken<List<CurrentOrder>>() { }.getType());
    }

    public void cancel(long orderId) throws IOException {
        accepted(service.cancelOrder(phone(), password(), orderId));
    }

    /** Code 1 (RESULT_CONFIRMATION_REQUIRED) asks the user to confirm a change of the price. */
    public OrderWorkCopy.UpdateResult update(OrderWorkCopy workCopy, boolean confirmed) throws IOException {
        // The code comes back inside the result rather than being thrown, so code 1 reaches the
        // caller together with any other refusal.
        JsonObject answer = send(service.updateOrder(phone(), password(), workCopy.getOrderId(),
                json(workCopy.getAddresses()), workCopy.getAcceleration(), confirmed));
        return new OrderWorkCopy.UpdateResult(answer.get("code").getAsInt(), message(answer));
    }

    /** Asks the service to call the client back; refused when no phone of the crew is known to it. */
    public void callBack(long orderId) throws IOException {
        accepted(service.callBack(phone(), password(), orderId));
    }

    public void finish(long orderId) throws IOException {
        accepted(service.finishOrder(phone(), password(), orderId));
    }

    public List<ChatMessage> chat(long orderId) throws IOException {
        return GSON.fromJson(accepted(service.chat(phone(), password(), orderId)).get("messages"),
                new TypeToken<List<ChatMessage>>() { }.getType());
    }

    public void sendChatMessage(long orderId, String text) throws IOException {
        accepted(service.sendChatMessage(phone(), password(), orderId, text));
    }

    public List<Crew> nearbyCrews(double lat, double lon) throws IOException {
        // Sent without the user's key and code; an answer without crews gives an empty list rather
        // than null.
        List<Crew> crews = GSON.fromJson(send(service.nearbyCrews(lat, lon)).get("crews"),
                new TypeToken<List<Crew>>() { }.getType());
        return crews != null ? crews : new ArrayList<>();
    }

    public List<RoadEvent> roadEvents() throws IOException {
        // Also sent without the user's key and code; when the events key is absent Gson returns
        // null.
        return GSON.fromJson(send(service.roadEvents()).get("events"), new TypeToken<List<RoadEvent>>() { }.getType());
    }

    public void addRoadEvent(String type, double lat, double lon) throws IOException {
        // Carries no user key or code, yet a non-zero code still throws RefusedException.
        accepted(service.addRoadEvent(type, lat, lon));
    }
}
