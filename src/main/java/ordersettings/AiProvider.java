package ordersettings;

import com.google.gson.JsonObject;

import events.ActionEvent;

import java.util.Date;

import io.reactivex.Single;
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
    public Single<Date> loadServerDate() {
        return Single.fromCallable(() -> {
            JsonObject answer = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().time());
            return new Date(answer.get("time").getAsLong());
        });
    }

    /** What the user of the waiting order is offered now. */
    public Single<ActionEvent> getSource() {
        return Single.fromCallable(() -> System.currentTimeMillis() - AppPreferences.getInstance().getOrderCreationTime()
                > ACCELERATE_AFTER_MILLIS ? ActionEvent.ACCELERATE : ActionEvent.WAIT);
    }

    /**
     * A fresh result for the screens that show the order.
     */
    public Single<OrderResult> refresh() {
        return Single.fromCallable(OrderResult::new);
    }
}
