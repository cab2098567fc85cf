package ordersettings;

import com.google.gson.JsonObject;

import events.ActionEvent;

import java.util.Date;

import f8.t_2;
import preferences.AppPreferences;
import results.OrderResult;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The server's clock, for times the app shows or sends in the server's terms; and what the user of a waiting
 * order could do: after a few minutes without a crew, find one sooner.
 */
public class AiProvider {
    private static final long ACCELERATE_AFTER_MILLIS = 3 * 60 * 1000;

    private static AiProvider instance;

    public static synchronized AiProvider getInstance() {
        if (instance == null) {
            instance = new AiProvider();
        }
        return instance;
    }

    /** The server's current time ("time", in ms) from the main API. */
    public t_2<Date> loadServerDate() {
        return t_2.o(() -> {
            JsonObject answer = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().time());
            return new Date(answer.get("time").getAsLong());
        });
    }

    /** What the user of the waiting order is offered now. */
    public t_2<ActionEvent> getSource() {
        return t_2.o(() -> System.currentTimeMillis() - AppPreferences.getInstance().getOrderCreationTime()
                > ACCELERATE_AFTER_MILLIS ? ActionEvent.ACCELERATE : ActionEvent.WAIT);
    }

    /**
     * A fresh result for the screens that show the order.
     */
    public t_2<OrderResult> refresh() {
        return t_2.o(OrderResult::new);
    }
}
